/*
 * Feeds a ListView with rows for remote emotion packs, each showing a cover image loaded from a
 * URL, a download count, a name, a price label and an action icon. Callers hand it data through
 * either setList overload, and both end in the ArrayList version, which triggers a redraw. getView
 * then inflates a new row or recycles one, caching the row's child views in a ViewHolder stored as
 * the row's tag. The action icon is chosen on every bind by asking the local database for that
 * pack's install status.
 */
package net.telredor.wechat.texttool.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.db.DatabaseImpl;
import net.telredor.wechat.texttool.widget.RemoteImageView;

public class RemoteEmotionAdapter extends BaseAdapter
{
    protected Activity mContext;
    // 当前显示的数据列表
    protected ArrayList<RemoteEmotion> mList;
    // 绑定的 ListView
    protected ListView mListView;
    // db 操作类
    protected DatabaseImpl mDb;

    public RemoteEmotionAdapter(Activity context)
    {
        mContext = context;
        mDb = new DatabaseImpl(context);
    }

    public void setList(ArrayList<RemoteEmotion> list)
    {
        // The list is kept by reference, not copied, so later edits the caller makes to it appear
        // at the next redraw.
        mList = list;

        // 刷新
        notifyDataSetChanged();
    }

    public ArrayList<RemoteEmotion> getList()
    {
        return mList;
    }

    public void setList(RemoteEmotion[] list)
    {
        // Copies the array into a list sized to its length, then goes through the list overload so
        // storing and notifying happen in one place.
        ArrayList<RemoteEmotion> a = new ArrayList<RemoteEmotion>(list.length);

        for (RemoteEmotion remoteEmotion : list)
        {
            a.add(remoteEmotion);
        }

        setList(a);
    }
    
    public ListView getListView()
    {
        return mListView;
    }

    public void setListView(ListView listView)
    {
        this.mListView = listView;
    }

    @Override
    public int getCount()
    {
        // 数据为空，返回 0
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // item 没有 id 概念，可以把 id 设定为与 position 一致。
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // children are looked up once; recycled rows skip the findViewById calls.
        if (convertView == null)
        {
            v = mContext.getLayoutInflater().inflate(R.layout.item_emo_list,
                null);
            holder = new ViewHolder();

            holder.img_cover = (RemoteImageView) v
                .findViewById(R.id.item_emo_list_cover);
            holder.text_num = (TextView) v.findViewById(R.id.item_emo_list_num);
            holder.text_price = (TextView) v
                .findViewById(R.id.item_emo_list_price);
            holder.text_name = (TextView) v
                .findViewById(R.id.item_emo_list_name);
            holder.img_pic = (ImageView) v.findViewById(R.id.item_emo_list_pic);
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        String prefix  = "http://emotion-host.example";
        // mList is non-null here because getCount reports 0 while it is null, so the ListView
        // requests no rows.
        RemoteEmotion emo = mList.get(position);

        holder.img_cover.setDefaultImage(R.drawable.ic_launcher);
        holder.img_cover.setImageUrl(prefix + emo.getCover());
        holder.text_num.setText("下载量:" + emo.getDownload_times());
        holder.text_name.setText(emo.getName());
        // The price must be a decimal integer string, or parseInt throws. A positive value adds
        // the members-free note: "5" gives 彩贝:5(会员免费), while "0" gives just 彩贝:0.
        int price = Integer.parseInt(emo.getPrice());
        if(price > 0)
        {
            holder.text_price.setText("彩贝:" + emo.getPrice() + "(会员免费)");
        }
        else
        {   
            holder.text_price.setText("彩贝:" + emo.getPrice());
        }

        // This is queried on every bind, including recycled rows. Installed packs get the delete
        // icon, uninstalled ones get the add icon, and any other status gets the download icon.
        int status = mDb.categoryStatus(emo.getId());
        if(DatabaseImpl.CATEGORY_INSTALL == status)
            holder.img_pic.setImageResource(R.drawable.item_emo_list_delete);
        else 
            if(DatabaseImpl.CATEGORY_UNINSTALL == status)
                holder.img_pic.setImageResource(R.drawable.item_emo_list_add);
            else
                holder.img_pic.setImageResource(R.drawable.item_emo_list_download); 
        
        return v;
    }

    public static class ViewHolder
    {
        RemoteImageView img_cover;
        TextView text_num;
        TextView text_price;
        TextView text_name;
        ImageView img_pic;
    }
}
