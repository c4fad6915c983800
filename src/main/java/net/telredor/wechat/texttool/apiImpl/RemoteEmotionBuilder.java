/*
 * Maps one catalogue entry from the server's JSON into a RemoteEmotion by copying seven fields as
 * strings: id, cover, download_times, name, path, price and time.
 */
package net.telredor.wechat.texttool.apiImpl;

import net.telredor.wechat.texttool.api.RemoteEmotion;

import org.json.JSONException;
import org.json.JSONObject;

/**
* RemoteEmotion builder.
*
* @see JSONBuilder
*/
public class RemoteEmotionBuilder extends JSONBuilder<RemoteEmotion> {
   @Override
   public RemoteEmotion build(JSONObject jsonObject) throws JSONException {

       RemoteEmotion remoteEmotion = new RemoteEmotion();

       // getString throws when a key is absent, so a single missing field fails the whole entry,
       // and in PPApi the whole fetch.
       remoteEmotion.setId(jsonObject.getString("id"));
       remoteEmotion.setCover(jsonObject.getString("cover"));
       remoteEmotion.setDownload_times(jsonObject.getString("download_times"));
       remoteEmotion.setName(jsonObject.getString("name"));
       remoteEmotion.setPath(jsonObject.getString("path"));
       remoteEmotion.setPrice(jsonObject.getString("price"));
       remoteEmotion.setTime(jsonObject.getString("time"));

       return remoteEmotion;
   }

}
