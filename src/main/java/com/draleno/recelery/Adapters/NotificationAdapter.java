/*
 * Shows notifications with their title, message and timestamp, split into a date and a 12-hour
 * time, and shades unread ones. A tap on a row calls the OnItemClick given to the constructor with
 * that row's data and position.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.NotificationData;
import com.draleno.recelery.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder>{

    Context context;
    List<NotificationData> mList;
    /**
     * Called from each row's click, so it must be non-null or a tap throws.
     */
    OnItemClick onItemClick;

    public interface OnItemClick{
        void itemClick(NotificationData data, int pos);
    }


    public NotificationAdapter(Context context, List<NotificationData> mList, OnItemClick onItemClick) {
        this.context = context;
        this.mList = mList;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

            holder.bind(mList.get(position), position);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvMsg, tvDate, tvTime;
        LinearLayout llNotiView;

        public MyViewHolder(View itemView) {
            super(itemView);

            llNotiView = itemView.findViewById(R.id.ll_noti_view);
            tvTitle = itemView.findViewById(R.id.tv_noty_title);
            tvDate = itemView.findViewById(R.id.tv_noty_date);
            tvTime = itemView.findViewById(R.id.tv_noty_time);
            tvMsg = itemView.findViewById(R.id.tv_noty_msg);
        }

        void bind(NotificationData data, int pos) {

            tvTitle.setText(data.getTitle());
            tvMsg.setText(data.getMsg());

            // Both formats use the device's default locale and time zone, and the timestamp is
            // read as milliseconds since the epoch; in the time format, 14:05 shows as 02:05 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date currentData = new Date(data.getTimestamp());
            tvDate.setText(sdf.format(currentData));


            SimpleDateFormat localDateFormat = new SimpleDateFormat("hh:mm a");
            String localDate = localDateFormat.format(new Date(data.getTimestamp()));
            tvTime.setText(localDate);



            // A null status leaves the background unchanged; "unread" gives grey, and any other
            // status gives white.
            if(data.getStatus() != null){
                if(data.getStatus().equals("unread")){
                    llNotiView.setBackgroundColor(context.getResources().getColor(R.color.lightGrey2));
                }else{
                    llNotiView.setBackgroundColor(context.getResources().getColor(R.color.white));

                }

            }

            // Set on each bind, so a recycled row reports the item and position it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick.itemClick(data, pos);
                }
            });
        }

    }
}
