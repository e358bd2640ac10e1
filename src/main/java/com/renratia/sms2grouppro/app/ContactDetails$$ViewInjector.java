/*
 * Binds the detail list view of a ContactDetails screen to its field. inject looks up the required
 * view in the source and casts it to ObservableRecyclerView, and reset clears the field again.
 */
package com.renratia.sms2grouppro.app;

import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.renratia.sms2grouppro.R;

public class ContactDetails$$ViewInjector<T extends ContactDetails> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_details_recyclerView, "field 'detailsRecyclerView'");
    target.detailsRecyclerView = finder.<ObservableRecyclerView>castView(view, R.id.contact_details_recyclerView, "field 'detailsRecyclerView'");
  }

  /**
   * Drops the field's reference so the view can be released after the screen goes away.
   */
  @Override public void reset(T target) {
    target.detailsRecyclerView = null;
  }
}
