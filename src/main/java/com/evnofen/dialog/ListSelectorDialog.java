/*
 * Builds the modal that lets the user add the current spot to one of their lists. Rows come from
 * the activity's ListSelectorAdapter. A tap on a row whose view type is 2 starts an
 * AddSpotToListTask with the app, the activity's spot and that row's ListModel, then dismisses the
 * dialog. Taps on rows of any other view type are ignored. The new-list button hands over to the
 * create-list dialog.
 */
package com.evnofen.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.activity.SpotActivity;
import com.evnofen.adapter.ListSelectorAdapter;
import com.evnofen.model.ListModel;
import com.evnofen.task.AddSpotToListTask;
import com.evnofen.util.DialogUtil;

public class ListSelectorDialog {

	public static Dialog build(final SpotActivity activity) {
		final Dialog dialog = new Dialog(activity, R.layout.layout_blank);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(activity.getResources().getColor(
						R.color.modal_background_color)));
		dialog.setContentView(R.layout.modal_list_selector);
		dialog.setCancelable(true);

		final ListView listView = (ListView) dialog
				.findViewById(R.id.modal_list_selector_list_view_list_options);
		// The adapter is fetched once per build, so the rows reflect the lists known when this
		// dialog instance was created.
		final ListSelectorAdapter adapter = activity.fetchListSelectorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (adapter.getItemViewType(position)) {
				case 2:
					// The cast to ListModel relies on view type 2 rows holding ListModel items;
					// the last argument is passed as null.
					new AddSpotToListTask(activity.getApp(),
							activity.getActivity().getSpot(),
							(ListModel) adapter.getItem(position), null)
							.execute();
					dialog.dismiss();
					break;
				}
			}
		});

		// New list
		dialog.findViewById(R.id.modal_list_selector_button_new_list)
				.setOnClickListener(new View.OnClickListener() {
					@Override																			
					public void onClick(View v) {
						// removeDialog discards the managed instance, so the list selector is built
						// again on its next show, with the adapter fetched anew.
						activity.removeDialog(DialogUtil.DIALOG_CUSTOM_LIST_SELECTOR_MODAL);
						activity.showDialog(DialogUtil.DIALOG_CUSTOM_CREATE_LIST);
					}
				});

		return dialog;
	}

}
