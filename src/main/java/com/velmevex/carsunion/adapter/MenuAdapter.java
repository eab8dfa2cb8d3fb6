/*
 * Backs the home RecyclerView grid with ActionMenu entries. onCreateViewHolder inflates
 * list_item_home_menu, and the holder looks up the icon and name views once. onBindViewHolder
 * fills them, fades the cell by the menu's state and attaches a click handler. Each tap is
 * forwarded to the listener given to setOnItemClickLitener. That listener can be set after
 * binding, because the handler reads the field only at tap time.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.ActionMenu;

import java.util.ArrayList;

/**
 * Home menu grid: icon and name per ActionMenu; a menu whose state is off is drawn faded. Taps
 * go to the OnItemClickLitener with the position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<ActionMenu> menus;
    /**
     * Null until setOnItemClickLitener is called; taps made before that are ignored.
     */
    private OnItemClickLitener onItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public MenuAdapter(Context context, ArrayList<ActionMenu> menus) {
        this.menus = menus;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the grid's layout params apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        return new MenuViewHolder(inflater.inflate(R.layout.list_item_home_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        ActionMenu menu = menus.get(position);
        holder.menuIcon.setImageResource(menu.getIconRes());
        holder.menuName.setText(menu.getMenuName());
        // Alpha is set on every bind in both cases, so a recycled cell that showed a disabled menu
        // at 0.4 is restored to 1 for an enabled one.
        holder.itemView.setAlpha(menu.isState() ? 1f : 0.4f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null) {
                    // The position is read when tapped rather than when bound, so it stays correct
                    // after items move; it is RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed.
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return menus == null ? 0 : menus.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView menuIcon;
        TextView menuName;

        MenuViewHolder(View view) {
            super(view);
            menuIcon = (ImageView) view.findViewById(R.id.menuIcon);
            menuName = (TextView) view.findViewById(R.id.menuName);
        }
    }
}
