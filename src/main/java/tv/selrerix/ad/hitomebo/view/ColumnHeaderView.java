/*
 * Fills a column header in a FrameLayout whose child views come from layout XML: a header image
 * loaded by Picasso, the title, and an optional supplementary sentence. init takes the Column out
 * of a ColumnCommnet and runs the three setters, and each of them reads that stored column.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.model.Column;
import tv.selrerix.ad.hitomebo.model.ColumnCommnet;

public class ColumnHeaderView extends FrameLayout {

    private Column column;


    public ColumnHeaderView(Context context) {
        super(context);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * column must be assigned before the setters run, since each dereferences it; a null
     * data.column makes setHeaderImage throw.
     */
    public void init(ColumnCommnet data){
        column = data.column;
        setHeaderImage();
        setTitleText();
        setSupplementary();
    }

    private void setHeaderImage(){
        ImageView view = (ImageView)findViewById(R.id.header_image);
        Picasso.get().load(column.getHeaderImageUrl()).into(view);
    }

    private void setTitleText(){
        TextView view = (TextView)findViewById(R.id.title);
        view.setText(column.title);
        view.setVisibility(VISIBLE);
    }

    private void setSupplementary(){
        TextView view = (TextView)findViewById(R.id.supplementary);
        // Both null and an empty string hide the view with GONE, so it takes no space in the
        // header.
        if(column.supplementary_sentence != null && !column.supplementary_sentence.equals("")){
            view.setText(column.supplementary_sentence);
            view.setVisibility(VISIBLE);
        }else{
            view.setVisibility(GONE);
        }
    }



}
