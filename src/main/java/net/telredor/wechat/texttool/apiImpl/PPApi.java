/*
 * Wraps the emotion server's HTTP endpoints. Two calls fetch the emotion catalogue, either whole
 * or one page at a time, and two set or read the membership flag for Constants.USER. Each call
 * does a GET through Caller.doGet and reads the reply. Catalogue replies are JSON holding a status
 * and a list string, which RemoteEmotionBuilder turns into RemoteEmotion objects. The paged fetch
 * also writes the total count and the current page into static fields of EmotionListActivity.
 */
package net.telredor.wechat.texttool.apiImpl;

import java.util.ArrayList;
import java.util.List;

import net.telredor.wechat.texttool.Constants;
import net.telredor.wechat.texttool.activity.EmotionListActivity;
import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.utils.Caller;
import net.telredor.wechat.texttool.utils.WSError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPApi
{    
    /**
     * get remoteEmotions from server
     */
    public List<RemoteEmotion> getRemoteEmotions() throws WSError,
        JSONException
    {
        final String ADDRESS = "http://emotion-host.example/wechat/emotion/file/getallemo.php";
        // There are three outcomes: a status other than 1 returns this empty list, status 1 with
        // an empty array returns null, and anything else returns the built items in server order.
        List<RemoteEmotion> emos = new ArrayList<RemoteEmotion>();

        String ret = Caller.doGet(ADDRESS);
        try{
            JSONObject jsonObject = new JSONObject(ret);
            int status = jsonObject.getInt("status");
            if(1 == status){
                // The list arrives as a string holding a JSON array, so it is parsed a second
                // time.
                String list = jsonObject.getString("list");
                JSONArray jsonArray = new JSONArray(list);
                int len = jsonArray.length();
                if(len == 0)
                    emos = null;
                else
                {
                    RemoteEmotionBuilder builder = new RemoteEmotionBuilder();
                    for (int i=0; i<len; i++){
                        RemoteEmotion emo = builder.build(jsonArray.getJSONObject(i));
                        emos.add(emo);
                    }
                }
            }
        }catch (NullPointerException e){
            // A NullPointerException is rethrown as a JSONException, so callers deal with a single
            // parse-failure type.
            e.printStackTrace();
            throw new JSONException(e.getLocalizedMessage());
        }
        return emos;
    }
    
    /**
     * get remoteEmotions from server with parameter
     * @param page 
     */
    public List<RemoteEmotion> getRemoteEmotions(int page) throws WSError,
        JSONException
    {
        String ADDRESS = "http://emotion-host.example/wechat/emotion/file/getemo.php?page=" + page;
        List<RemoteEmotion> emos = new ArrayList<RemoteEmotion>();

        String ret = Caller.doGet(ADDRESS);
        try{
            JSONObject jsonObject = new JSONObject(ret);
            int status = jsonObject.getInt("status");
            if(1 == status){
                String list = jsonObject.getString("list");
                JSONArray jsonArray = new JSONArray(list);
                int len = jsonArray.length();
                if(len == 0)
                    emos = null;
                else
                {
                    RemoteEmotionBuilder builder = new RemoteEmotionBuilder();
                    for (int i=0; i<len; i++){
                        RemoteEmotion emo = builder.build(jsonArray.getJSONObject(i));
                        emos.add(emo);
                    }
                    // These are updated only when the page has items, so an empty page leaves the
                    // previous total and page number in place.
                    EmotionListActivity.MaxDataNum = jsonObject.getInt("total");
                    EmotionListActivity.PrePage = page; //当前页数
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            throw new JSONException(e.getLocalizedMessage());
        }
        return emos;
    }
    
    /**
     * 设置会员
     */
    public boolean setVip(){
        // Membership is keyed by Constants.USER in the query string.
        String ADDRESS = "http://emotion-host.example/wechat/emotion/file/setvip.php?user=" + Constants.USER;
        boolean result = false;
        try
        {
            String res = Caller.doGet(ADDRESS);
            // The result is true only when the body is exactly 1. Any other reply returns false,
            // and so does a WSError, which is logged and swallowed.
            if("1".equals(res))
                result = true;
        }
        catch (WSError e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 检查vip状态
     */
    public boolean checkVip(){
        String ADDRESS = "http://emotion-host.example/wechat/emotion/file/checkvip.php?user=" + Constants.USER;
        boolean result = false;
        try
        {
            String res = Caller.doGet(ADDRESS);
            JSONObject obj = new JSONObject(res);
            // A missing or non-numeric vip field throws JSONException, which, like a WSError, is
            // logged and ends in false.
            if(obj.getInt("vip") == 1)
                result = true;
        }
        catch (WSError e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
