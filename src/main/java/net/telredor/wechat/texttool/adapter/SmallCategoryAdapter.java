/*
 * Backs a grid of emotion categories that shows cover images and names, plus an edit mode in which
 * deletable entries shake and show a delete button. deleteCategory(true or false) switches that
 * mode and redraws, and isShow reports it. A click on a delete button removes that category from
 * the local database and from the held list, then redraws. Each row's delete button carries its
 * current position as a tag, refreshed whenever the row is bound, so its click listener knows
 * which entry to remove.
 */
package net.telredor.wechat.texttool.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.api.SmallCategory;
import net.telredor.wechat.texttool.db.DatabaseImpl;
import net.telredor.wechat.texttool.widget.RemoteImageView;

public class SmallCategoryAdapter extends BaseAdapter
{
    protected Activity mContext;
    protected ArrayList<SmallCategory> mList;
    /**
     * Edit-mode flag read by getView; it stays false until deleteCategory turns it on.
     */
    private boolean mShow = false;
    private DatabaseImpl mDb;
    public SmallCategoryAdapter(Activity context)
    {
        mContext = context;
        mDb = new DatabaseImpl(context);
    }

    public void deleteCategory(boolean show)
    {
        mShow = show;
        notifyDataSetChanged();
    }
    
    public boolean isShow( ){
        return mShow;
    }
    
    public void setList(ArrayList<SmallCategory> list)
    {
        // Kept by reference, so deletions made through the delete button also change the list the
        // caller passed in and the one getList returns.
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<SmallCategory> getList()
    {
        return mList;
    }

    public void setList(SmallCategory[] list)
    {
        ArrayList<SmallCategory> a = new ArrayList<SmallCategory>(list.length);

        for (SmallCategory category : list)
        {
            a.add(category);
        }

        setList(a);
    }

    @Override
    public int getCount()
    {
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
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v;

        if (convertView == null)
        {
            v = mContext.getLayoutInflater().inflate(
                R.layout.item_grid_category, null);
            holder = new ViewHolder();
            holder.img_cover = ((RemoteImageView) v
                .findViewById(R.id.item_category_image));
            holder.text_name = ((TextView) v
                .findViewById(R.id.item_category_name));
            holder.img_delete = (ImageView) v.findViewById(R.id.item_category_delete);
            // The listener is attached once per inflated row. The position tag it reads is reset
            // below whenever the row is recycled, so it follows the row's current item.
            holder.img_delete.setTag(position);
            holder.img_delete.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v )
                {
                   // The database delete runs before the list removal because the id is taken from
                   // the list entry at that position. After removal, later items shift down one
                   // place and the redraw rebinds their tags.
                   int pos =  (Integer) v.getTag();
                   SmallCategory category = mList.get(pos);
                   mDb.deleteFromTap(category.getId());
                   mList.remove(pos);
                   notifyDataSetChanged();
                }
            });
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder) v.getTag();
            holder.img_delete.setTag(position);
        }

        
        String prefix  = "http://emotion-host.example";
        SmallCategory category = mList.get(position);
        holder.img_cover.setDefaultImage(R.drawable.ic_launcher);
        holder.img_cover.setImageUrl(prefix + category.getCover());
        holder.text_name.setText(category.getName());

        Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
            R.anim.shake);
        // A fresh animation is loaded on every bind; fill-after keeps the last shake frame instead
        // of snapping back.
        shakeAnim.reset();// 分类list会重用，要清除动画
        shakeAnim.setFillAfter(true);
        if(mShow)
        {
            // Category ids must parse as integers, and only ids above 5 can be deleted. With edit
            // mode on, id 8 shows the button and shakes, while id 3 keeps the button hidden.
            if(Integer.parseInt(category.getId()) > 5){
                holder.img_delete.setVisibility(View.VISIBLE);
                holder.img_cover.startAnimation(shakeAnim);
            }    
            else
                holder.img_delete.setVisibility(View.GONE);
        }
        else {
            // Leaving edit mode also stops any shake left on a recycled cover.
            holder.img_delete.setVisibility(View.GONE);
            holder.img_cover.clearAnimation();
        }
        
        return v;
    }

    public static class ViewHolder
    {
        RemoteImageView img_cover;

        TextView text_name;
        
        ImageView img_delete;
    }
}
