/*
 * Data holder with public fields for a chat effect: an id, an array of background strings, and
 * four text fields.
 */
package qsbk.app.core.net.response;

public class ChatEffectInfo {

  public int id;
  public String[] background;
  public String title;
  public String nick;
  public String text;
  public String edge;
}
