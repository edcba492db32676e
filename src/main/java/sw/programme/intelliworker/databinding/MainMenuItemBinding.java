/*
 * Wraps the main_menu_item layout: a ConstraintLayout root holding a ComposeView with id itemText,
 * so one menu row can host Compose content inside a classic view tree. inflate creates the views
 * and delegates to bind. bind finds itemText and returns the wrapper, or throws if the view is
 * missing.
 */
package sw.programme.intelliworker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sw.programme.intelliworker.R;

/**
 * View binding for the main_menu_item layout.
 */
public final class MainMenuItemBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView itemText;

  private MainMenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView itemText) {
    this.rootView = rootView;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done manually below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMenuItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.itemText;
      // Despite its name, itemText is a ComposeView and not a TextView, so the row's text has to
      // be supplied as Compose content through it.
      ComposeView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      return new MainMenuItemBinding((ConstraintLayout) rootView, itemText);
    }
    // Reached only when itemText is missing. The resource name makes the exception identify the
    // absent view, rather than show a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
