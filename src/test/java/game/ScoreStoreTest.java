/*
 * Checks ScoreStore on its own against MicroEmulator's record store, with a null engine. It covers
 * the order and cut-off of the ten-row table, scores and levels surviving a reopen, and a damaged
 * or unavailable store still giving a zeroed table. Phone.start brings up the emulator the store
 * needs, and each test begins with the player1 store deleted.
 */
package game;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import static org.junit.Assert.*;

public class ScoreStoreTest
{
  @BeforeClass
  public static void startPhone()
  {
    Phone.start();
  }

  @Before
  public void emptyStore()
  {
    ScoreStore.deleteStore("player1");
  }

  @Test
  public void scoresStayInOrderAndATieWithTenthDoesNotQualify()
  {
    ScoreStore store = new ScoreStore(null);
    // A score of 0 ties the default rows and does not qualify.
    assertFalse(store.addScore("ZZZ", 0));
    assertTrue(store.addScore("A", 50));
    assertTrue(store.addScore("B", 80));
    // C ties A at 50 and goes after it, so an equal score keeps the earlier entry first.
    assertTrue(store.addScore("C", 50));
    assertArrayEquals(new String[] {"B", "A", "C", "AAA"}, java.util.Arrays.copyOf(store.names, 4));
    for (int i = 0; i < 7; i++)
    {
      // Fills the table to B 80, A 50, C 50 and seven rows at 10, leaving no default row.
      store.addScore("D" + i, 10);
    }
    assertEquals(10, store.scores[9]);
    // E only ties the tenth row and is refused. F at 11 goes in after C and pushes D6 out, leaving
    // D5 last.
    assertFalse(store.addScore("E", 10));
    assertTrue(store.addScore("F", 11));
    assertEquals("F", store.names[3]);
    assertEquals("D5", store.names[9]);
    store.close();
  }

  @Test
  public void scoresAndLevelsSurviveCloseAndReopen()
  {
    ScoreStore store = new ScoreStore(null);
    store.addScore("AB", 120);
    store.setLevel(1, 3);
    store.close();
    ScoreStore reopened = new ScoreStore(null);
    assertEquals("AB", reopened.names[0]);
    assertEquals(120, reopened.scores[0]);
    assertEquals("AAA", reopened.names[1]);
    assertEquals(0, reopened.scores[1]);
    assertEquals(3, reopened.levels[1]);
    assertEquals(0, reopened.levels[0]);
    reopened.close();
  }

  @Test
  public void unreadableStoreOrRecordLoadsZeroScores() throws Exception
  {
    // A store of 27 records whose first score record (id 11) is gone
    RecordStore player1 = RecordStore.openRecordStore("player1", true);
    for (int i = 0; i <= 26; i++)
    {
      player1.addRecord(new byte[] {'7'}, 0, 1);
    }
    player1.deleteRecord(11);
    player1.closeRecordStore();
    ScoreStore missingRecord = new ScoreStore(null);
    assertEquals(0, missingRecord.scores[0]);
    missingRecord.close();

    // A phone whose storage cannot be opened
    final MicroEmulator phone = MIDletBridge.getMicroEmulator();
    // Every call on this manager throws RecordStoreException.
    final RecordStoreManager unavailable = (RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
        throw new RecordStoreException("storage unavailable");
      });
    // Wraps the running emulator and replaces only getRecordStoreManager; every other call goes
    // through to the real one.
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {MicroEmulator.class}, (proxy, method, args) ->
        method.getName().equals("getRecordStoreManager") ? unavailable : method.invoke(phone, args)));
    try
    {
      ScoreStore store = new ScoreStore(null);
      assertEquals(0, store.scores[0]);
      // With no storage, the table still accepts the score in memory.
      assertTrue(store.addScore("AB", 120));
      store.close();
    }
    finally
    {
      MIDletBridge.setMicroEmulator(phone);
    }
  }
}
