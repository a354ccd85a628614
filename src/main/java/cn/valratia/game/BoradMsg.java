/*
 * Collects colored chat lines with sender ids and serializes them into one JSON array string for
 * the game.
 */
package cn.valratia.game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoradMsg {

	ArrayList<SubMsg> msgs = new ArrayList<>();

	public String toJson()
	{
		JSONArray array = new JSONArray();
		for (SubMsg msg : msgs)
		{
			// Each entry becomes an object with keys red, green, blue, msg and uid; an entry whose
			// put fails is left out, and a null msg omits that key.
			JSONObject obj = new JSONObject();

			try {
				obj.put("red", msg.red);
				obj.put("green", msg.green);
				obj.put("blue", msg.blue);
				obj.put("msg", msg.msg);
				obj.put("uid", msg.uid);
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	public void addMsg(SubMsg msg)
	{
		msgs.add(msg);
	}

	public static class SubMsg
	{
		public int red;
		public int green;
		public int blue;
		public String msg;
		public long uid;

		public SubMsg()
		{

		}

		public SubMsg(int r, int g, int b, String msg, long uid)
		{
			this.red = r;
			this.green = g;
			this.blue = b;
			this.msg = msg;
			this.uid = uid;
		}
	}

}
