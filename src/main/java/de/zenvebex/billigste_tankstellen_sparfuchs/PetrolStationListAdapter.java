/*
 * Drives the main list of petrol stations. An optional info card can be inserted at a fixed
 * adapter position, and the adapter shifts positions by one to translate between adapter positions
 * and station list indexes. Station rows forward card, favorite, share and navigate taps to
 * DetailsActivity or to a PetrolStationActionListener. Info card buttons go back to the fragment.
 * Newly bound rows slide in one after another, spaced at least 200 ms apart, and the shared state
 * for that is the last animated position and the scheduled start time of the last animation.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.views.LikeButtonView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Adapter that handles a list of petrol stations
 */
class PetrolStationListAdapter extends RecyclerView.Adapter<PetrolStationListAdapter.AnimatedViewHolder> {

    private int fuelType;
    private app.station.StationList stations;
    /**
     * The info card shown in the list, or null. Swapping it through setInfoCard keeps the list
     * notifications consistent with the item count.
     */
    private app.prileza.Alert infoCard;
    private PetrolStationListFragment fragment;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Scheduled start time of the most recent slide-in animation, which may lie in the future. The
     * next animation is spaced from this time.
     */
    private long lastAnimationTime;
    private PetrolStationActionListener actionListener;
    /**
     * Stays 0 throughout the code shown, so the info card is always the first row.
     */
    private int infoCardPosition;
    /**
     * Highest adapter position that has already been animated; -1 means none. Only bindings beyond
     * it animate, so scrolling back does not replay the slide-in.
     */
    private int lastAnimatedPosition;
    private app.station.GeoLocation userLocation;

    public static abstract class AnimatedViewHolder extends RecyclerView.ViewHolder{
        private Animation pushUpAnimation;
        private View view;

        public AnimatedViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            // Each holder loads its own Animation instance, so setting a start offset on one row
            // does not shift the animation of another row.
            pushUpAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.push_up_in);
        }

        public Animation getAnimation(){
            return pushUpAnimation;
        }

        public View getView(){
            return view;
        }
    }

    /**
     * An inner, non-static class, so its buttons can reach the adapter's fragment. The alert
     * passed on is the one stored in info during the last bind.
     */
    public class InfoCardViewHolder extends AnimatedViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView descriptionText;
        public Button okButton;
        public app.prileza.Alert info;
        public Button actionButton;
        public ImageView iconImage;

        public InfoCardViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.petrolStationListInfoCardTitle);
            descriptionText = (TextView) itemView.findViewById(R.id.petrolStationListInfoCardDescription);
            okButton = (Button) itemView.findViewById(R.id.petrolStationListInfoCardOK);
            actionButton = (Button) itemView.findViewById(R.id.petrolStationListInfoCardAction);
            iconImage = (ImageView) itemView.findViewById(R.id.petrolStationListInfoCardImage);
            actionButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == actionButton){
                fragment.onTriggerClicked(info);
            } else if (view == okButton){
                fragment.onTriggerDismissed(info);
            }
        }
    }

    public static class StationViewHolder extends AnimatedViewHolder implements View.OnClickListener {

        public TextView brandText;
        public TextView fuelPriceText;
        public TextView addressText;
        public TextView distanceText;
        public TextView openingTimesText;
        public CardView cardView;
        public LikeButtonView favoriteButton;
        public ImageButton shareButton;
        private app.station.Station station;
        private Activity activity;
        private PetrolStationActionListener actionListener;
        public Button navigateButton;

        public StationViewHolder(View itemView, Activity activity, RecyclerView.Adapter adapter) {
            super(itemView);
            this.activity = activity;
            brandText = (TextView) itemView.findViewById(R.id.petrolStationItemBrand);
            fuelPriceText = (TextView) itemView.findViewById(R.id.petrolStationItemFuelPrice);
            addressText = (TextView) itemView.findViewById(R.id.petrolStationItemAdress);
            distanceText = (TextView) itemView.findViewById(R.id.petrolStationItemDistance);
            openingTimesText = (TextView) itemView.findViewById(R.id.petrolStationItemOpeningTimes);
            cardView = (CardView) itemView.findViewById(R.id.petrolStationItemContainer);
            favoriteButton = (LikeButtonView) itemView.findViewById(R.id.petrolStationItemFavorites);
            shareButton = (ImageButton) itemView.findViewById(R.id.petrolStationItemShare);
            navigateButton = (Button) itemView.findViewById(R.id.petrolStationListDetailsStartNavigation);

            cardView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            navigateButton.setOnClickListener(this);
        }

        public void setFuelType(int fuelType){
        }

        public void setStation(app.station.Station station){
            this.station = station;
        }

        public void setActionListener(PetrolStationActionListener listener){
            actionListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (view == cardView){
                // The station is handed to DetailsActivity through its static field rather than
                // through the Intent, so the field is set before the activity starts.
                DetailsActivity.sharedStation = station;
                Intent i = new Intent(activity, DetailsActivity.class);
                activity.startActivity(i);
            } else if (view == favoriteButton){
                // The click is forwarded to the like button before the listener is told, so the
                // button handles the tap first.
                favoriteButton.onClick(view);
                if (actionListener != null){
                    actionListener.onFavoriteClicked(station);
                }
            } else if (view == shareButton){
                if (actionListener != null){
                    actionListener.onShareClicked(station);
                }
            } else if (view == navigateButton){
                if (actionListener != null){
                    actionListener.onNavigateClicked(station);
                }
            }
        }
    }

    public PetrolStationListAdapter(Activity activity, PetrolStationListFragment fragment){
        this.activity = activity;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
        infoCardPosition = 0;
        lastAnimatedPosition = -1;
    }

    public int getLastAnimatedPosition() {
        return lastAnimatedPosition;
    }

    public int toDataPosition(int adapterPos){
        // Adapter positions at or after the card shift down by one. With the card at 0, adapter
        // position 3 maps to station 2; without a card both positions are equal.
        return infoCard == null || adapterPos < infoCardPosition ? adapterPos : adapterPos - 1;
    }

    public int toAdapterPosition(int dataPos){
        // The inverse of toDataPosition: station 2 maps to adapter position 3 while a card is
        // shown.
        return infoCard == null || dataPos < infoCardPosition ? dataPos : dataPos + 1;
    }

    public void setInfoCard(app.prileza.Alert card){
        app.prileza.Alert oldCard = infoCard;
        infoCard = card;
        // Each change between no card and a card is reported as an insert, a removal or a change
        // at the card position; going from null to null notifies nothing.
        if (oldCard == null && infoCard != null){
            notifyItemInserted(infoCardPosition);
        } else if (oldCard != null && infoCard == null){
            notifyItemRemoved(infoCardPosition);
        } else if (oldCard != null && infoCard != null){
            notifyItemChanged(infoCardPosition);
        }
    }

    public void setLocation(app.station.GeoLocation userLocation){
        this.userLocation = userLocation;
    }

    public void setStations(app.station.StationList stations){
        // No notification is sent here; the caller must announce the new list, for example with
        // notifyDataSetChanged or the notifyStation methods.
        this.stations = stations;
    }

    public void setActionListener(PetrolStationActionListener actionListener){
        this.actionListener = actionListener;
    }

    private void bindStation(final StationViewHolder holder, int position){
        app.station.Station station = (app.station.Station) getItem(position);
        holder.brandText.setText(station.getBrand().getName());
        // Without a price for the selected fuel type, a placeholder is shown. A closed station
        // gets the closed price background and a red opening status.
        app.station.FuelPrice price = station.getFuelPrices().findFuelPrice(fuelType);
        if (price != null) {
            holder.fuelPriceText.setText(price.formatPrice());
        } else {
            holder.fuelPriceText.setText("-,-- \u20ac");
        }
        holder.fuelPriceText.setBackgroundResource(station.isOpenNow() ? R.drawable.petrol_station_price_background : R.drawable.petrol_station_price_background_closed);
        holder.addressText.setText(station.getAddress().formatSingleLine());
        NumberFormat distanceFormat = DecimalFormat.getInstance();
        distanceFormat.setMaximumFractionDigits(1);
        NumberFormat minutesFormat = DecimalFormat.getInstance();
        minutesFormat.setMaximumFractionDigits(0);
        // Meters become kilometers with at most one decimal, so 1240 shows as 1.2.
        String[] args = {distanceFormat.format(station.getDistance() / 1000d), minutesFormat.format(Math.ceil(station.getDrivingTime() / 60000d))};
        holder.distanceText.setText(activity.getResources().getString(R.string.distanceInKilometer, args[0]));
        // INVISIBLE keeps the row layout stable while no user location is known.
        holder.distanceText.setVisibility(userLocation == null ? View.INVISIBLE : View.VISIBLE);
        holder.openingTimesText.setText(station.getOpeningStatus(activity));
        holder.openingTimesText.setTextColor(station.isOpenNow() ? activity.getResources().getColor(R.color.text_secondary) : activity.getResources().getColor(R.color.material_red700));
        holder.setStation(station);
        holder.setFuelType(fuelType);
        holder.favoriteButton.setIsChecked(station.isFavorite());
    }

    private void bindInfoCard(InfoCardViewHolder holder, int position){
        holder.titleText.setText(infoCard.getTitle());
        holder.descriptionText.setText(infoCard.getText());
        // A null or empty dismiss label falls back to the platform's OK string.
        boolean validDismissLabel = infoCard.getDismissLabel() != null && !infoCard.getDismissLabel().isEmpty();
        if (validDismissLabel){
            holder.okButton.setText(infoCard.getDismissLabel());
        } else {
            holder.okButton.setText(android.R.string.ok);
        }
        holder.actionButton.setVisibility(infoCard.isShowMoreInfoLabel() ? View.VISIBLE : View.GONE);
        holder.actionButton.setText(infoCard.getMoreInfoLabel());
        holder.info = infoCard;
        if (infoCard.isShowIcon()){
            holder.iconImage.setImageResource(infoCard.getIconResId());
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(AnimatedViewHolder holder, int position) {
        if (holder instanceof InfoCardViewHolder){
            bindInfoCard((InfoCardViewHolder) holder, position);
        } else if (holder instanceof StationViewHolder){
            bindStation((StationViewHolder) holder, position);
        }
        /*
            Newly shown items slide in one after another, at least 200 ms apart
         */
        if (lastAnimatedPosition < position) {
            final AnimatedViewHolder animatedHolder = holder;
            // Spacing example: if the previous animation is scheduled for t=1200 and this bind
            // happens at t=1060, the offset is 200 - (1060 - 1200) = 340, so it starts at t=1400.
            // If more than 200 ms have passed since the last start, the offset is clamped to 0.
            long offset = 200L - (System.currentTimeMillis() - lastAnimationTime);
            offset = offset > 0 ? offset : 0;
            // Storing the planned start, not the current time, chains the next row's offset after
            // this one.
            lastAnimationTime = System.currentTimeMillis() + offset;
            animatedHolder.getAnimation().setStartOffset(offset);
            animatedHolder.getView().startAnimation(animatedHolder.getAnimation());
            lastAnimatedPosition = position;
        }
    }


    public void notifyStationInserted(int pos){
        // Takes a station list index and converts it, so callers never have to account for the
        // info card.
        notifyItemInserted(toAdapterPosition(pos));
    }

    public void notifyStationRemoved(int pos){
        notifyItemRemoved(toAdapterPosition(pos));
    }


    public void setLastAnimatedPosition(int lastAnimatedPosition) {
        this.lastAnimatedPosition = lastAnimatedPosition;
    }

    public void setFuelType(int fuelType){
        this.fuelType = fuelType;
    }

    public Object getItem(int position){
        // Must not be called for the info card position, because toDataPosition would map it onto
        // the first station.
        return stations.get(toDataPosition(position));
    }

    @Override
    public int getItemCount(){
        if (stations == null) return 0;
        int result = stations.size();
        // Because infoCardPosition is 0, the check always passes once stations are set. An empty
        // station list with a card therefore still yields one row.
        return infoCard != null && result - infoCardPosition >= 0 ? result + 1 : result;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 3 is the info card and view type 1 is a station row; onCreateViewHolder relies
        // on the same two numbers.
        return (infoCard != null && position == infoCardPosition) ? 3 : 1;
    }

    @Override
    public AnimatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3){
            View view = inflater.inflate(R.layout.petrol_station_list_info_card, parent, false);
            return new InfoCardViewHolder(view);
        }
        View view = inflater.inflate(R.layout.petrol_station_item, parent, false);
        StationViewHolder result = new StationViewHolder(view, activity, this);
        // The listener is copied when the holder is created, so setActionListener must be called
        // before rows are created; holders made earlier keep the listener they had.
        result.setActionListener(actionListener);
        return result;
    }
}
