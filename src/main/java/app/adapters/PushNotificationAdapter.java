/*
 * Shows a list of push-notification models in a RecyclerView and reports row taps to the hosting
 * screen. The constructor copies the given models into the adapter's own list, and
 * `onCreateViewHolder` inflates one row layout per holder. `onBindViewHolder` picks the icon from
 * the model's type code and the text colour from its read status. Tapping a row goes from the
 * holder's `onClick` to `markAsRead`, which marks the model read and then calls the listener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.PushNotificationModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class PushNotificationAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the constructor's context by cast, so that context must implement
     * `NotificationClickListener` or construction throws `ClassCastException`.
     */
    private NotificationClickListener listener;

    /**
     * Raw list whose elements are all read back as `PushNotificationModel`. The constructor and
     * `setItems` copy the caller's elements into it, so later changes to the caller's list do not
     * reach it.
     */
    private ArrayList items = new ArrayList();


    /**
     * Created with `Glide.with(context)`, so image loads follow that context's lifecycle.
     */
    private  RequestManager requestManager;



    public interface NotificationClickListener{
        /**
         * The last three arguments are the tapped model's unique id, type code and data, in that
         * order.
         */
        void onNotificationClick(int position,String message_id,String type, String path);
    }

    public PushNotificationAdapter(Context context, ArrayList models) {
        listener = (NotificationClickListener)context;
        requestManager = Glide.with(context);
        items.addAll(models);

    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView iconView;
        AppCompatTextView timeView, messageView, titleView;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView)itemView.findViewById(R.id.notification_msg_icon);
            messageView = (AppCompatTextView)itemView.findViewById(R.id.notification_push_msg);
            timeView = (AppCompatTextView)itemView.findViewById(R.id.notification_push_time);
            titleView = (AppCompatTextView)itemView.findViewById(R.id.notification_push_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            final int position = getAdapterPosition();

            // The holder may be detached or pending a layout update
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Delegates to the adapter so the model update and the listener call happen together.
            markAsRead(position);

        }
    }


    /**
     * Sets read status "1" before calling the listener, so the listener already sees the model as
     * read. No notify call is made, so the row keeps its old colour until it is rebound, for
     * example through `refreshItem(pos)`.
     */
    private void markAsRead(int pos){

        ((PushNotificationModel)items.get(pos)).setReadStatus("1");

        if(listener != null){
            listener.onNotificationClick(pos,((PushNotificationModel)items.get(pos)).getUniqId(),((PushNotificationModel)items.get(pos)).getType(),((PushNotificationModel)items.get(pos)).getData());
        }

    }

    /**
     * Returns the adapter's live list. Edits made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList getItems(){
        return items;
    }

    public void setItems(ArrayList models){

        items.clear();
        items.addAll(models);

        // Rebinds every visible row, since the whole list was replaced.
        notifyDataSetChanged();
    }

    public void refreshItem(int pos){

        // Rebinds one row, which reapplies the read-status colour after `markAsRead`.
        notifyItemChanged(pos);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;

        // Type codes map to icons: "9" group, "2" magazine, "6" search, "7" article and "3" news.
        // Any other code, such as "4", falls through to the unread icon.
        if(((PushNotificationModel)items.get(position)).getType().equals("9")){

            requestManager.load(R.drawable.group_icon1).into(notificationViewHolder.iconView);
        }
        else if(((PushNotificationModel)items.get(position)).getType().equals("2")){

            requestManager.load(R.drawable.magazine_push).into(notificationViewHolder.iconView);
        }
        else if(((PushNotificationModel)items.get(position)).getType().equals("6")){

            requestManager.load(R.drawable.search_push).into(notificationViewHolder.iconView);
        }
        else if(((PushNotificationModel)items.get(position)).getType().equals("7")){

            requestManager.load(R.drawable.article_push).into(notificationViewHolder.iconView);
        }
        else if(((PushNotificationModel)items.get(position)).getType().equals("3")){

            requestManager.load(R.drawable.news_push).into(notificationViewHolder.iconView);
        }
        else{

            requestManager.load(R.drawable.unread_push).into(notificationViewHolder.iconView);
        }


        notificationViewHolder.titleView.setText(((PushNotificationModel)items.get(position)).getTitle());
        notificationViewHolder.messageView.setText(((PushNotificationModel)items.get(position)).getMessage());

        // Status "0" or "2" draws the row in black. Any other status, including the "1" set by
        // `markAsRead`, draws it in grey.
        if(((PushNotificationModel)items.get(position)).getReadStatus().equals("0") || ((PushNotificationModel)items.get(position)).getReadStatus().equals("2")){

            notificationViewHolder.messageView.setTextColor(Color.parseColor("#000000"));
            notificationViewHolder.titleView.setTextColor(Color.parseColor("#000000"));

        }
        else{
            notificationViewHolder.messageView.setTextColor(Color.parseColor("#aaaaaa"));
            notificationViewHolder.titleView.setTextColor(Color.parseColor("#aaaaaa"));
        }

        notificationViewHolder.timeView.setText(CommonUtils.timeAgoAlt(((PushNotificationModel)items.get(position)).getPd()));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // `attachToRoot` is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gcmpush_adapter, parent, false);
        return new NotificationViewHolder(view);
    }
}
