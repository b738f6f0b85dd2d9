/*
 * Shows a score table loaded from the score store and, in a second mode, a prompt to send the top
 * score as a text message. The static screenMode selects what render() draws and what update()
 * handles. In mode 1 the star key sends the message and the hash key cancels; both return to the
 * table. update() returns 1 in either mode when OK or digit 5 is pressed.
 */
package game;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsScreen 
{
  GameEngine engine;
	/**
	 * Static, so the mode carries across instances: 0 shows the table and 1 the send prompt.
	 */
	public static   int screenMode = 0;
	public  String serviceNumber = "5550100";
    public String smsCode = "SMS_SERVICE_CODE";
   
   game_2 midlet;
   
   
  Sprite tableImage;
  int[] scores;
  String names[];
  public SmsScreen(GameEngine setGameEngine, game_2 zMidlet)
  {
    midlet = zMidlet;
   
    engine = setGameEngine;
    tableImage = new Sprite( "/gfx/pai.png", 1, 1, true);
    // References to the store's name and score arrays are kept, and the store is then closed.
    ScoreStore scoreStore = new ScoreStore(engine);
    names = scoreStore.names;
    scores = scoreStore.scores;
    scoreStore.close();
    scoreStore = null;
  }
 

  public void render( Graphics g)
  {
    switch (screenMode)
    {
      case 0:
      {
		  
        if (tableImage != null)
        {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		tableImage.drawClipped(g, 0, 0);
		
        g.setColor(0x000000);
		// Rows are 16 pixels apart from y 46, with rank, name and score in fixed columns; names
		// and scores need at least scoreCount entries.
		for(int i=0;i<ScoreStore.scoreCount;i++)
		{
			g.drawString((i+1)+"", 5, 46+i*16, 0);
			g.drawString(names[i], 55, 46+i*16, 0);
			g.drawString(""+scores[i], 120, 46+i*16, 0);
		}
		
		
          
        }
        else
        {
          // Plain background
          g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          g.setColor(220, 170, 244);
          g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
       
      }
      break;
	    case 1:
      {
		// Mode 1 draws three lines of red prompt text on white, 20 pixels apart.
		g.setColor(0xffffff);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xff0000);
		g.drawString("发送短信上传积分", 0, 90,
            0);
		g.drawString("资费：1元  是否确认？" , 0, 110,
            0);
		g.drawString("*号确认，#号取消", 0, 130,
            0);
	  }
      break;
    }
  }
 
  public boolean sendSms(String number, String text) 
  {
        boolean result = true;
        MessageConnection messageConnection = null;
        
        try 
        {
            String addr = "sms://" + number;
            messageConnection = (MessageConnection) Connector.open(addr);
            TextMessage message = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(addr);
            message.setPayloadText(text);
            messageConnection.send(message);
            
            
        } catch (Throwable t) 
        {
            result = false;
        }
		
        if (messageConnection != null) 
        {
            try {
                messageConnection.close();
            } catch (Exception e) {
                result = false;
            }
        }
        
        return result;
    }

  public int update()
{
    if (screenMode == 1)
    {
		// The intro player is stopped on every update while the prompt is shown.
		engine.stopIntroPlayer(-1);
        if (engine.starKey)
        {
		  System.out.println("bbb="+ engine.starKey);
		  engine.starKey = false;
          
          // The body is the code, then the top score, then a fixed suffix; either result returns
          // to the table.
          if (sendSms(serviceNumber, smsCode + scores[0]+"i0i0"))
          {
            screenMode = 0;
          }
          else
          {
            screenMode = 0;
          }
        }

        if (engine.hashKey)
        {
          screenMode = 0;
          engine.hashKey = false;
        }

      }
    // Checked in both modes, after the prompt keys.
    if ((engine.okKey)||(engine.digitPressed[5]))
    {
      engine.resetKeys();
      return 1;
    }
    return 0;
  
    } //fin de update
  
}
