package layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.rapid.layout.BaseParamsFactory;

/** Params of a RecyclerView's item: wrap_content until set, margins as BaseParamsFactory takes them. */
public class RecyclerParamsFactory extends BaseParamsFactory {
    public RecyclerParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
