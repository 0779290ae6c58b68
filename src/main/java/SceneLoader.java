/*
 * Loads a scene script resource by numeric id and splits its text into scene lines, NPC blocks and
 * event blocks, which it keeps in static fields. The run methods then act on those events, so
 * loadScene must come first. setActiveIds picks, by array index, which battle events
 * runBattleEvents restarts.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

 final public class SceneLoader  {


	 static int[] storyFlags = new int[100];

	 static int[][] slots = new int[10][3];
	 static String[] sceneLines;
	 static String[][] npcLines;
	 static GameEvent[] commonEvents;
	 static GameEvent[] battleEvents;

	 static boolean ready = true;


	 /**
	  * Each NPC block becomes one row of its newline-split lines. An empty vector leaves npcLines
	  * holding the previous scene's data.
	  */
	 private static void setNpcs(Vector npcScript) {
		  if(npcScript.size() == 0) {
				System.out.println("nothing npc!!!");
				return;
		  }
		  npcLines = new String[npcScript.size()][];
		  for (int i=0;i<npcScript.size(); i++) {
				npcLines[i] = GameEvent.split((String)npcScript.elementAt(i),"\n");
		  }
	 }

	 public static void runCommonEvents() {
		for (int i=0;i<commonEvents.length; i++) {
			 commonEvents[i].step();
		}
	 }

	 public static void runBattleEvents() {
		if(battleEvents == null || activeIds == null) return;
		// The loop index is the event's id, so activeIds {0, 2} restarts the first and third
		// battle events and leaves the rest alone.
		for(int i=0;i<battleEvents.length; i++) {
		  if(isActive(i)) {
			 battleEvents[i].restart();
		  }
		}
	 }

	 public static int[] activeIds;

	 public static boolean isActive(int id) {
		for(int i=0; i<activeIds.length; i++) {
		  if(id == activeIds[i]) return true;
		}
		return false;
	 }

	 /**
	  * Passing null clears the selection, and runBattleEvents then does nothing. Each string
	  * becomes an id via GameEvent.parseId.
	  */
	 public static void setActiveIds(String[] aidStrs) {
		if(aidStrs == null) {
		  activeIds = null;
		  return;
		}
		activeIds = new int[aidStrs.length];
		for(int i=0;i<aidStrs.length; i++) {
		  activeIds[i] = GameEvent.parseId(aidStrs[i]);
		}
	 }

	 public static void loadScene(int id) {

		ready = true;

		try  {       //读文件，每次读2048个字节
			String scriptStr = readSceneFile(id);
			//对字符串scriptStr 进行解析
			// search position shared by the scene, npc and event sections
			int startPos = 0;
			int sceneStart = scriptStr.indexOf("scene");
			if(sceneStart != -1) {
			 int sceneEnd = scriptStr.indexOf("endScene", sceneStart);
			 // Searching for later sections starts after endScene, so an "npc" inside the scene
			 // text is not taken as an NPC block.
			 startPos = sceneEnd;
			 sceneLines = GameEvent.split(scriptStr.substring(sceneStart, sceneEnd), "\n");
			}

			//NPC is multi lines
			Vector npcScript = new Vector();
			int blockStart = -1;
			int blockEnd = -1;
			while (true) {
			  // The search is case-sensitive, so "endNpc" does not match "npc". The event loop
			  // resumes from the last endNpc position.
			  blockStart = scriptStr.indexOf("npc",startPos);
			  if (blockStart == -1) break;
			  blockEnd = scriptStr.indexOf("endNpc", blockStart);
			  startPos = blockEnd;
			  if(blockEnd == -1) break;
			  npcScript.addElement(scriptStr.substring(blockStart, blockEnd));
			}
			setNpcs(npcScript);

			//common Event && battle event is multi lines
			Vector comList = new Vector();
			Vector batList = new Vector();
			while (true) {
			  blockStart = scriptStr.indexOf("event",startPos);
			  if (blockStart == -1) break;
			  blockEnd = scriptStr.indexOf("endEvent", blockStart);
			  startPos = blockEnd;
			  if(blockEnd == -1) break;
			  String[] eventLines = GameEvent.split(scriptStr.substring(blockStart, blockEnd),"\n");
			  // Only the first "type" line in a block decides its kind, because of the break. A
			  // block with "type battleEvent" adds one battle event, and unknown types are
			  // dropped.
			  for(int i=0; i<eventLines.length; i++) {
				 String[] items = GameEvent.split(eventLines[i]," ");
				 if(items[0].equalsIgnoreCase("type")) {
					 if(items[1].equalsIgnoreCase("commonEvent")) {
						 System.out.println("************************ commonEvent" + i);
						 comList.addElement(new GameEvent(eventLines));
					 } else if(items[1].equalsIgnoreCase("battleEvent")) {
						 System.out.println("************************ battleEvent"+ i);
						 batList.addElement(new GameEvent(eventLines));
					 }
					 break;
				}
			  }
			}


			commonEvents = new GameEvent[comList.size()];
			comList.copyInto(commonEvents);

			// battleEvents stays null when the scene has no battle events. commonEvents instead
			// becomes an empty array.
			battleEvents = null;
			if(batList.size()>0) {
				battleEvents = new GameEvent[batList.size()];
				batList.copyInto(battleEvents);
			}

			System.out.println("load complete");

		} catch (Exception e)   {
		  System.out.println("loadScript error!!!!!!!!!!!!!!!!");
		  e.printStackTrace();
		}

	 }
	 

	 private static String readSceneFile(int sceneId)  {
		// For id 3, the resource path is "/scene/3.txt". It is read in 2048-byte chunks and
		// decoded as UTF-8, and null is returned if reading fails.
		String scriptId="/scene/"+sceneId+".txt";
		//scriptId==资源文件名
		InputStream   in = "".getClass().getResourceAsStream(scriptId);
		ByteArrayOutputStream   bo   =   new   ByteArrayOutputStream();
		String script = null;  
		byte[]   buffer=new   byte[2048];
		try{
		int  byteread;
		while   ((byteread=in.read(buffer))>0)
		{
			  bo.write(buffer,0,byteread);
			  }
		script = new String(bo.toByteArray(),"UTF-8");
		in.close();
		bo.close();
			} 
		catch (Exception   e){
		 e.printStackTrace();
		}
		return script;
	 }
}
