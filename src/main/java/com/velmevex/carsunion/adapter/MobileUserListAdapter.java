/*
 * Shows MobileUser entries in a RecyclerView, one list_item_mobile_user row each.
 * onCreateViewHolder inflates the row, and UserViewHolder caches the name and account views.
 * onBindViewHolder fills those views and installs a click handler. The handler passes the tapped
 * view and its current adapter position to the listener set through setOnItemClickListener, if
 * there is one.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.MobileUser;

import java.util.List;

/**
 * Sub-account list: name and phone per MobileUser; taps go to the OnItemClickListener.
 */
public class MobileUserListAdapter extends RecyclerView.Adapter<MobileUserListAdapter.UserViewHolder> {

    private LayoutInflater inflater;
    private List<MobileUser> mobileUsers;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MobileUserListAdapter(Context context, List<MobileUser> mobileUsers) {
        this.mobileUsers = mobileUsers;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        return new UserViewHolder(inflater.inflate(R.layout.list_item_mobile_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        MobileUser mobileUser = mobileUsers.get(position);
        holder.nameTv.setText(mobileUser.getName());
        // The account value fills accountTv and is shown as received.
        holder.accountTv.setText(mobileUser.getAccount());
        // A fresh listener replaces the previous one on each bind, so a recycled holder never
        // reports its old row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is taken at tap time, so the index is right even if the
                    // list shifted after binding; it is -1 (NO_POSITION) for a holder that is
                    // being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as no users.
        return mobileUsers == null ? 0 : mobileUsers.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView accountTv;

        UserViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            accountTv = (TextView) view.findViewById(R.id.accountTv);
        }
    }
}
