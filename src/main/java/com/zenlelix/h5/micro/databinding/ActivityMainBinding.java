/*
 * Binds the activity_main layout to typed fields: a ConstraintLayout root that holds two WebViews,
 * micro and subMicro. Both inflate overloads end in bind, and bind can also be called on a view
 * that is already inflated. bind looks up each child by id and throws as soon as one is absent.
 */
package com.zenlelix.h5.micro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenlelix.h5.micro.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView micro;

  @NonNull
  public final WebView subMicro;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull WebView micro,
      @NonNull WebView subMicro) {
    this.rootView = rootView;
    this.micro = micro;
    this.subMicro = subMicro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the missing view's
    // id, which the code after the block turns into a resource name for the exception message.
    missingId: {
      id = R.id.micro;
      WebView micro = (WebView) rootView.findViewById(id);
      if (micro == null) {
        break missingId;
      }

      id = R.id.sub_micro;
      WebView subMicro = (WebView) rootView.findViewById(id);
      if (subMicro == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, micro, subMicro);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
