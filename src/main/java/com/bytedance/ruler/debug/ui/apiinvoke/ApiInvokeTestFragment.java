/*
 * Inflates the API test layout, then attaches an ApiInvokeAdapter to its list once the view
 * exists.
 */
package com.bytedance.ruler.debug.ui.apiinvoke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

public final class ApiInvokeTestFragment extends Fragment {
  @Override public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_ruler_api_invoke_fragment, container, false);
  }

  @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // params_container must be a RecyclerView. No layout manager is set here, so it must come from
    // the layout XML.
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.params_container);
    ApiInvokeAdapter apiInvokeAdapter = new ApiInvokeAdapter();
    recyclerView.setAdapter(apiInvokeAdapter);
  }
}
