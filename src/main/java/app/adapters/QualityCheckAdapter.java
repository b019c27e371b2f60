/*
 * Renders one quality-check row per PageState: the label as category name, an optional reason
 * line, and either a percentage with an ok or alert icon or a not-available text. getCount and
 * getItem read the categories field set by the constructor or setItems. Rows are recycled through
 * a QualityCheckHolder kept in the view's tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.task.PageState;

import com.cysania.collection.R;

import java.util.ArrayList;

public class QualityCheckAdapter extends ArrayAdapter<PageState> {

	private ArrayList<PageState> categories;
	private Context context;
	private int layoutRes;

	public QualityCheckAdapter(Context context, int layoutRes,
			ArrayList<PageState> data) {

		super(context, layoutRes, data);

		this.context = context;
		this.layoutRes = layoutRes;
		this.categories = data;
	}

	public void setItems(ArrayList<PageState> items)
	{
		this.categories = items;
	}
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public PageState getItem(int position) {
		return categories.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QualityCheckHolder qcHolder;
		View v = convertView;

		if (v == null) {
			
			// The context must be an Activity, since its layout inflater is reached through a
			// cast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = inflater.inflate(layoutRes, parent, false);
			
			qcHolder = new QualityCheckHolder();
			qcHolder.categoryName = (TextView) v.findViewById(R.id.categoryNameTV);
			qcHolder.reasonDescription = (TextView) v.findViewById(R.id.reasonDescriptionTV);
			qcHolder.percentageText = (TextView) v.findViewById(R.id.collectedPercentageTV);
			qcHolder.statusImage = (ImageView) v.findViewById(R.id.collectedStatusImageView);

			v.setTag(qcHolder);
		} else {

			qcHolder = (QualityCheckHolder) v.getTag();
		}

		PageState ci = categories.get(position);

		qcHolder.categoryName.setText(ci.getLabel());

		// A getSelected of -1 hides the reason; any other value shows getCursor as its text. Each
		// branch sets visibility because a recycled row may still hold another row's state.
		if (ci.getSelected() == -1)
		{
			qcHolder.reasonDescription.setVisibility(View.GONE);
		}
		else
		{
			qcHolder.reasonDescription.setVisibility(View.VISIBLE);
			qcHolder.reasonDescription.setText(ci.getCursor());
		}

		// The percentage shows only when getTotal is 1 and getPageSize is at least 0. For example,
		// total 1, page size 0, limit 85 and hasMore false give 85 followed by the percentage_sign
		// string, in red with the alert icon. Any other total shows the not-available text in
		// black with no icon.
		if (!(ci.getTotal() == 1 && ci.getPageSize() >= 0)) {

			qcHolder.percentageText.setText(context.getResources().getString(R.string.not_available_text));
			qcHolder.percentageText.setTextColor(Color.BLACK);
			qcHolder.percentageText.setVisibility(View.VISIBLE);
			qcHolder.statusImage.setVisibility(View.GONE);

		} else {

			qcHolder.percentageText.setText(String.valueOf(ci.getLimit()) + context.getResources().getString(R.string.percentage_sign));
			qcHolder.percentageText.setVisibility(View.VISIBLE);
			qcHolder.statusImage.setVisibility(View.VISIBLE);

			if (ci.hasMore()) {

				qcHolder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_ok_icon));	
				qcHolder.percentageText.setTextColor(Color.BLACK);

			} else {

				qcHolder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_alert_icon));
				qcHolder.percentageText.setTextColor(Color.RED);
			}
		}

		return v;
	}

	private static class QualityCheckHolder {

		public TextView categoryName;
		public TextView reasonDescription;
		public TextView percentageText;
		public ImageView statusImage;

	}
}
