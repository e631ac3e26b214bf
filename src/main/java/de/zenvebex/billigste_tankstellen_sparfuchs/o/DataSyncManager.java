/*
 * Keeps the server message list and picks which alert card to show next. buildState packs the
 * request state into a MessageCollection, whose loadJson hands the answer back through
 * storeMessages. pickMessage returns nothing until then, prefers an unseen server message and
 * otherwise, without premium, a locally built premium tip. Each returned alert reports its
 * dismissal back here.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.o;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.prileza.Alert;
import app.prileza.IntList;
import app.prileza.data.model.AlertList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

/** Holds the loaded server messages and picks the next message to show. */
public class DataSyncManager implements Alert.Listener {

    private BaseActivity context;
    private MessageFilter filter;
    private PremiumMessageFactory premiumFactory;
    /**
     * Gate for pickMessage: storeMessages sets it and onDismissed clears it.
     */
    private boolean loaded;
    private DataSyncListener listener;

    public interface DataSyncListener {
        void onMessagesReady();
    }

    public DataSyncManager(BaseActivity activity) {
        context = activity;
        filter = new MessageFilter(activity);
        premiumFactory = new PremiumMessageFactory(activity);
        loaded = false;
    }

    /**
     * If the package lookup fails, the version stays 0, and the trial flag is always sent as
     * false.
     */
    public MessageCollection buildState() {
        int appVersion = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MessageCollection messages = new MessageCollection(this);
        messages.setAppVersion(appVersion);
        messages.setHasPremium(context.getBillingManager().hasAnyPremium());
        messages.setHasTrial(false);
        messages.setLastMessageId(context.getSettings().getLastServerMessageId());

        return messages;
    }

    @Override
    public void onDismissed(Alert alert) {
        // Memorize last server message
        if (alert.getCategory() == 1) {
            // Only category 1 alerts move the last seen id; the premium tips built here use
            // category 2, so dismissing one leaves the id unchanged.
            context.getSettings().setLastServerMessageId(alert.getId());
        }
        // A dismissed card stays away until the next answer brings the messages again.
        loaded = false;
    }

    /**
     * Replaces the filter's list, stores the active app campaigns, marks the manager loaded, and
     * then calls the listener, if one is set, on the same thread.
     */
    public void storeMessages(AlertList messages, IntList activeAppCampaigns) {
        filter.setMessages(messages);
        context.getSettings().setActiveAppCampaigns(activeAppCampaigns);
        loaded = true;

        if (listener != null) {
            listener.onMessagesReady();
        }
    }

    public void setListener(DataSyncListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with a stored last id of 7 and server ids 5, 8, 9, the result is the first of 8 or
     * 9 whose category is not hidden.
     */
    public Alert pickMessage() {
        if (!loaded) {
            return null;
        }

        boolean hasPremium = context.getBillingManager().hasAnyPremium();
        long lastPremiumTime = context.getSettings().getLastProTippServerMessageTime();
        long lastDonationTime = context.getSettings().getLastDonationServerMessageTime();
        long lastServerTime = context.getSettings().getLastServerMessageTime();

        // A stored time of 0 counts as unset, so on the first call each of the three times is set
        // to now.
        if (lastPremiumTime == 0) {
            long time = System.currentTimeMillis();
            context.getSettings().setLastProTippServerMessageTime(time);
        }

        if (lastDonationTime == 0) {
            long time = System.currentTimeMillis();
            context.getSettings().setLastDonationServerMessageTime(time);
        }

        if (lastServerTime == 0) {
            long time = System.currentTimeMillis();
            context.getSettings().setLastServerMessageTime(time);
        }

        // Must run before nextUnseenMessage, which loops over the hidden categories for every
        // candidate.
        filter.setHiddenCategories(context.getSettings().getMessagesNotShownAgain());

        Alert lastMessage = filter.nextUnseenMessage(context.getSettings().getLastServerMessageId());
        // Users with premium get null here rather than a tip.
        if (lastMessage == null && !hasPremium) {

            lastMessage = premiumFactory.createMessage();
            context.getSettings().setLastProTippServerMessageTime(System.currentTimeMillis());
        }

        if (lastMessage != null) {
            // Registers this manager so that dismissing the card reaches onDismissed.
            lastMessage.setListener(this);
        }

        return lastMessage;
    }

    /**
     * Hides the alert's whole category in the settings, not just this alert.
     */
    public void markDismissed(Alert alert) {
        context.getSettings().setMessageNotShownAgain(alert.getCategory(), true);
    }
}
