/*
 * Binds and clears the videoList field of a VedioActivityFragment: bind finds the required view
 * R.id.videoList in source and casts it into the field, and unbind sets the field back to null.
 */
package com.sollevik.dxmedication.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.sollevik.dxmedication.R;

public class VedioActivityFragment$$ViewBinder<T extends com.sollevik.dxmedication.activity.VedioActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoList, "field 'videoList'");
    target.videoList = finder.castView(view, R.id.videoList, "field 'videoList'");
  }

  @Override public void unbind(T target) {
    target.videoList = null;
  }
}
