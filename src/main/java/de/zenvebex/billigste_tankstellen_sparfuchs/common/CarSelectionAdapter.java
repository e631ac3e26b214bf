package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.station.MapStationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * Car choice of the drawer: one row per car profile, then "add car", then "manage cars".
 */
public class CarSelectionAdapter extends BaseAdapter {

    private Context context;
    private MapStationList cars;

    public CarSelectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * May be null while the profiles load; then only the two action rows exist.
     */
    public void setCars(MapStationList cars) {
        this.cars = cars;
    }

    private int getCarCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public int getCount() {
        return getCarCount() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position < getCarCount() ? cars.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < getCarCount() ? cars.get(position).getId() : -1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View createRow(int position, View convertView, ViewGroup parent, int layout) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        if (position < getCarCount()) {
            row.setText(cars.get(position).getName());
        } else if (position == getCarCount()) {
            row.setText(R.string.carSelectionAddCar);
        } else {
            row.setText(R.string.carSelectionManageCars);
        }
        return row;
    }
}
