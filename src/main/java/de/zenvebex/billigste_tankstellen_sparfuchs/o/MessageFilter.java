package de.zenvebex.billigste_tankstellen_sparfuchs.o;

import app.prileza.Alert;
import app.prileza.data.model.AlertList;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

import java.util.ArrayList;

public class MessageFilter extends MessageProvider {

    private AlertList messages;
    private ArrayList<Integer> hiddenCategories;

    public MessageFilter(BaseActivity context)
    {

    }

    /**
     * Returns the first message, in list order, whose id is above lastServerId and whose category
     * is not in hiddenCategories. Returns null if no list is set, the list is empty, or nothing
     * qualifies. With a non-empty list, setHiddenCategories must have been called first.
     */
    public Alert nextUnseenMessage(int lastServerId) {
        if (this.messages == null || messages.size() <= 0) {
            return null;
        }

        for (Alert message : messages) {
            int id = message.getId();
            if (id <= lastServerId) {
                continue;
            }

            boolean isHidden = false;
            for (int hiddenCategory : hiddenCategories) {
                if (hiddenCategory == message.getCategory()) {
                    isHidden = true;
                    break;
                }
            }

            if (isHidden) {
                continue;
            }

            return message;
        }

        return null;
    }

    public void setMessages(AlertList messages) {
        this.messages = messages;
    }

    public void setHiddenCategories(ArrayList<Integer> categories) {
        hiddenCategories = categories;
    }
}
