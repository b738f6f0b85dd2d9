/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector.open("sms://...") loads this
 * class by name; send delivers a text message by printing its address and text to standard output.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
  {
    return this;
  }

  public Message newMessage(String type)
  {
    // Every type gives a text message with no address, unlike JSR 120, which rejects unknown
    // types.
    return new Text();
  }

  public void send(Message message)
  {
    Text text = (Text) message;
    System.out.println("SMS to " + text.address + ": " + text.payload);
  }

  public void close()
  {
  }

  static class Text implements TextMessage
  {
    String address, payload;

    public void setAddress(String address)
    {
      this.address = address;
    }

    public void setPayloadText(String text)
    {
      payload = text;
    }
  }
}
