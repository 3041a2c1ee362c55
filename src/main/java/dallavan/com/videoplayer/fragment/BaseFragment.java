/*
 * Base for fragments that keeps the context from onAttach and calls the subclass's initContent
 * once its view exists.
 */
package dallavan.com.videoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
  protected Context context = null;

  /**
   * Runs from onViewCreated, so findView works inside it.
   */
  protected abstract void initContent();

  /**
   * Valid only while the fragment has a view; T is inferred from the caller's target type.
   */
  public <T extends View> T findView(int id) {
    return getView().findViewById(id);
  }

  // Prefer the context captured in onAttach over the fragment's host context.
  @Override
  public Context getContext() {
    if (context != null) {
      return context;
    }
    return super.getContext();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initContent();
  }
}
