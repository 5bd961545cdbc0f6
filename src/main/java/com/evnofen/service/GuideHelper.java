/*
 * Keeps GuideListViewProvider in step with GuideProvider: every add or remove is followed by a
 * rebuild of the list rows from a cursor over all stored guides. The methods synchronize on the
 * class, so a write and its rebuild never interleave with another helper call.
 */
package com.evnofen.service;

import android.content.Context;
import android.database.Cursor;

import com.evnofen.EvnofenApp;
import com.evnofen.model.Guide;
import com.evnofen.provider.GuideListViewProvider;
import com.evnofen.provider.GuideProvider;

import java.util.List;

/**
 * Writes guides to GuideProvider and rebuilds GuideListViewProvider's rows after each change, as
 * the guide list screen shows those rows.
 */
public class GuideHelper
{
    /**
     * Stores the guides only when at least one of them is not stored yet.
     */
    public synchronized static void addGuidesOnWithoutConflict(EvnofenApp app, List<Guide> guides)
    {
        // If every guide is already stored, both the write and the rebuild are skipped; if even
        // one is new, the whole list is passed to add.
        if (!GuideProvider.getInstance(app).allGuidesExist(guides))
        {
            addGuides(app, guides.toArray(new Guide[guides.size()]));
        }
    }
    
    /**
     * Takes any Context; the rebuild runs even when no guides are given.
     */
    public synchronized static void addGuides(Context context, Guide... guides)
    {
        GuideProvider.getInstance(context).add(guides);
        recreateGuideListView(context);
    }
    
    public synchronized static void removeGuides(EvnofenApp app, List<Guide> guides)
    {
        // An empty list gives an empty id array, and the view is still rebuilt.
        String[] guideIds = new String[guides.size()];
        for (int i = 0; i < guides.size(); i++)
        {
            // guides are stored with their url as _id
            guideIds[i] = guides.get(i).getUrl();
        }
        GuideProvider.getInstance(app).removeGuides(guideIds);
        recreateGuideListView(app);
    }
    
    private static void recreateGuideListView(Context context)
    {
        // The cursor is closed in finally, so recreateView has to finish with it before returning.
        Cursor guides = GuideProvider.getInstance(context).getAllGuides();
        try
        {
            GuideListViewProvider.getInstance(context).recreateView(guides);
        }
        finally
        {
            guides.close();
        }
    }
}
