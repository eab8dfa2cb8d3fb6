/*
 * RecyclerView adapter that draws each CarQueue as a cell labelled with its bown value. All cells
 * share one background, picked by the type given to the constructor. The list reference is kept as
 * passed, so the caller changes it in place and notifies the adapter.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.CarQueue;

import java.util.List;

/**
 * One cell per car of a dispatch grid, showing its owner code. type picks the cell colour:
 * 0 in plant / outbound / at site, 1 returning, 2 out of service.
 */
public class CarQueueAdapter extends RecyclerView.Adapter<CarQueueAdapter.CarViewHolder> {

    /**
     * Indexed by type, so type must be 0, 1 or 2; any other value makes onCreateViewHolder throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] BG_COLORS = {R.color.car_queue_going, R.color.car_queue_back, R.color.car_queue_stop};

    private LayoutInflater inflater;
    private List<CarQueue> carQueues;
    private int type;

    public CarQueueAdapter(Context context, List<CarQueue> carQueues, int type) {
        this.carQueues = carQueues;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_car_queue, parent, false);
        // The colour is set once per created view, which is enough because every cell of this
        // adapter shares it.
        view.setBackgroundResource(BG_COLORS[type]);
        return new CarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarViewHolder holder, int position) {
        holder.bownTv.setText(carQueues.get(position).getBown() + "");
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return carQueues == null ? 0 : carQueues.size();
    }

    class CarViewHolder extends RecyclerView.ViewHolder {
        TextView bownTv;

        CarViewHolder(View view) {
            super(view);
            bownTv = (TextView) view.findViewById(R.id.bownTv);
        }
    }
}
