package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * High-score table kept in record store "player1". Record ids 1-10 hold names, 11-20 scores, 21-22
 * labels and 23-26 levels. dirty[id - 1] marks a record that save must write.
 */
public class ScoreStore
{
	GameEngine engine;

	Sprite background = new Sprite("menuscreen.png", 1, 1, true);

	private boolean [] dirty;
	public String [] names;
	public int [] scores;
	public static final int scoreCount = 10;
	public static final int levelCount = 4;
	public static final int labelCount = 2;
	
	private static final int recordCount = 2 * scoreCount + labelCount + levelCount; 
	private String [] labels;
	public int [] levels;

	private RecordStore store = null;
	private static final String storeName = "player1";

	public ScoreStore(GameEngine ge)
	{
		engine = ge;
		names = new String [scoreCount];
		scores  = new int [scoreCount];
		labels = new String [labelCount];
		levels = new int [levelCount];
		store = null;
	
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// A store with fewer than recordCount records is padded with one-byte "0" records, one
			// more than recordCount, and then given default names.
			if(store.getNumRecords() < recordCount)
			{
				/* prepare an empty store in order it to
					be more reliable way of handling failures */
				int i;
				byte [] buf = new byte [1];
				buf[0] = (byte)0x30;	/* ASCII '0' */
				for(i = 0; i <= recordCount; i ++)
				{
					store.addRecord(buf, 0, buf.length);
				}

				/* fill in default players names */
				for(i = 0; i < scoreCount; i ++)
				{
					writeName(1 + i, "AAA");
				}
			}
		}
		catch (Exception e)
		{	

			System.out.println("Exception (cnstrctr):" + e);
		}
		
		// The read order must match the id layout that save writes.
		int id = 1;	/*starting record id */
		int i;

		/* read names */
		for(i = 0; i < scoreCount; i ++)
		{
			names[i] = loadName(id ++);
		}

		/* read scores */
		for(i = 0; i < scoreCount; i ++)
		{
			scores[i] = loadScore(id ++);
		}
		
		/* read labels */
		for(i = 0; i < labelCount; i ++)
		{			
			labels[i] = loadName(id ++);	/* read texts from the same procedure as names */
		}

		/* read levels */
		for(i = 0; i < levelCount; i ++)
		{
			levels[i] = loadScore(id ++);	/* read ints from the same procedure as scores */
		}

		dirty = new boolean [recordCount];
		for(i = 0; i < recordCount; i ++)
		{
			dirty[i] = false;
		}
	}

	/**
	 * scores is kept in descending order. A new score goes after any equal ones, so older entries
	 * keep their rank, and the last entry drops off. Only the changed slots are marked dirty.
	 */
	public boolean addScore(String name, int score)
	{
		int i;
		if(qualifies(score))	/* test if it at least qualifies for the high score list */
		{
			// The search cannot run past index 9, because qualifies ensures the score beats
			// scores[9].
			i = 0;
			
			/* find position for the new score */
			while(scores [i] >= score)
			{
				i ++;
			}

			/* shift down */
			int j;
			for(j = scoreCount - 2; j >= i; j --)
			{
				names[j + 1] = names[j];
				dirty[j + 1] = true;

				scores[j + 1] = scores[j];
				dirty[scoreCount + j + 1] = true;
			}
			
			/* insert new best score */
			names[i] = name;
			dirty[i] = true;

			scores[i] = score;
			dirty[scoreCount + i] = true;

			return true;
		}

		return false;
	}

	/**
	 * Writes pending changes before closing. After a successful close, store is null.
	 */
	public void close()
	{
		save();

		if(store == null) return;
		
		try
		{
			store.closeRecordStore();
			store = null;
			System.gc();
		}		
		catch (Exception e)
		{	
		}
	}

	/**
	 * Must be strictly greater than the lowest entry, so a tie with tenth place does not qualify.
	 */
	public boolean qualifies(int score)
	{
		return score > scores[scoreCount - 1];
	}

	/**
	 * Scores are stored as ASCII decimal digits, one byte per character.
	 */
	private int loadScore(int id)
	{
		int i;
		byte [] buf;
		String s="";
	
		try
		{
			buf = store.getRecord(id);
			if(buf != null)
			{
				for( i = 0; i < buf.length; i ++)
				{
					s = s + (char) buf[i];
				}
			}
			return parseScore(s);
		}
		catch (Exception e)
		{
			System.out.println("Exception (load): " + e + " ID=" + id);
		}

		return parseScore("");
	}

	public static void deleteStore(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Names and labels are stored with writeUTF. A record not in that form, such as the one-byte
	 * placeholder, fails readUTF and loads as an empty name, as does a record that cannot be read.
	 */
	private String loadName(int id)
	{

		try
		{
			byte [] buf = store.getRecord(id);
			if(buf == null)
			{
				return "0";
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			String s = dis.readUTF();
			dis.close();
			bais.close();
			
			System.out.println(" S ="+s);

			return s;
		}
		catch (Exception e)
		{
		}

		return "";
	}

	public void save()
	{
		
		int id = 0;
		int i;

		/* save names */
		for(i = 0; i < scoreCount; i ++)
		{
			// id is incremented before the write, so dirty[0] pairs with record 1.
			if(dirty[id ++]) writeName(id, names[i]);
		}

		/* save scores */
		for(i = 0; i < scoreCount; i ++)
		{
			if(dirty[id ++]) writeScore(id, "" + scores[i]);
		}
		
		/* save labels */
		for(i = 0; i < labelCount; i ++)
		{
			if(dirty[id ++]) writeName(id, labels[i]);
		}

		/* save levels */
		for(i = 0; i < levelCount; i ++)
		{
			if(dirty[id ++]) writeScore(id,"" +  levels[i]);
		}

		/* clear all dirty flags */
		for(i = 0; i < recordCount; i ++)
		{
			dirty[i] = false;
		}
	}

	private void writeName(int id, String s)
	{
		byte [] src = s.getBytes();

		try
		{
			byte [] dest = null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(s);

			dest = baos.toByteArray();

			store.setRecord(id, dest, 0, dest.length);
		}
		catch(Exception e)
		{
		}
	}

	private void writeScore(int id, String value)
	{
		byte [] src = value.getBytes();
		try
		{
			store.setRecord(id, src, 0, src.length);
		}
		catch(Exception e)
		{
			System.out.println("Exception (save): " + e + " ID=" + id);
		}
	}

	public void setLevel(int levelID, int levelValue)
	{
		levels[levelID] = levelValue;
		// Level n is record 23 + n and dirty index 22 + n.
		dirty[scoreCount * 2 + labelCount + levelID] = true;
	}

	public void setLabel(int labelID, String labelValue)
	{
		labels[labelID] = labelValue;
		dirty[scoreCount * 2 + labelID] = true;
	}

	private int parseScore(String s)
	{
		int i;
		int result = 0;

		for(i = 0; i < s.length(); i ++)
		{
			// Each character is taken as a decimal digit: "123" gives 123, and an empty string
			// gives 0.
			result = result * 10 + (s.charAt(i) - 0x30);
		}

		return result;
	}
}
