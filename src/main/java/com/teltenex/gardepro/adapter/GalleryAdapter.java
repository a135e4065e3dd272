/*
 * Binds a list of gallery rows to a list view, each row showing an optional title and subtitle
 * above up to three media cells. getView inflates the row layout only when no recycled view is
 * passed in, caches its child views in a ViewHolder stored as the view's tag, then resets and
 * refills every cell on each bind. Each present cell picks one of three image loaders from the
 * form of its URL and shows its selection state and status badge. Unless the adapter is in
 * selectable mode, each cell also posts its position on the event bus under the tag
 * GALLERY_CELL_CLICK. setSelectable only changes a flag, so visible rows change on their next
 * bind.
 */
package com.teltenex.gardepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.GalleryRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import zuo.biao.library.util.GlideUtil;
import zuo.biao.library.util.Log;

public class GalleryAdapter extends BaseAdapter {
    private static final String TAG = "GalleryAdapter";

    /**
     * Used to inflate row layouts and to fetch checkbox and badge drawables; image loads use the
     * application context instead.
     */
    private Context context=null;

    /**
     * When true, checkboxes are shown and cells are made non-clickable; when false, checkboxes are
     * hidden and cells post click events.
     */
    private boolean selectable = false;

    /**
     * Rows by list position; getCount, getItem and getView all read it directly.
     */
    private List<GalleryRow> list;

    /**
     * Leaves the row list null; nothing shown here assigns it afterwards, while getCount, getItem
     * and getView all dereference it.
     */
    public GalleryAdapter(Context context) {
        this.context=context;
    }

    public GalleryAdapter(Context context, List<GalleryRow> data) {
        this.context = context;
        this.list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are inserted or removed.
        return position;
    }

    /**
     * Set to the holder of the row being bound at the start of each getView and used through the
     * rest of that call, so it only refers to the current row during a single bind.
     */
    ViewHolder mHolder;

    /**
     * Caches the child views of one inflated row, three cells of six views each, so a recycled row
     * does not repeat its findViewById lookups.
     */
    public class ViewHolder {
        /**
         * Not assigned by getView; rows are read from the list by position instead.
         */
        public GalleryRow data;

        public LinearLayout  llTitle;
        public TextView      tvTitle;
        public TextView      tvSubTitle;

        public RelativeLayout rlCell1;
        public ImageView      ivCheckBox1;
        public ImageView      ivCell1;
        public SpinKitView    skCell1;
        public ImageView      ivPlay1;
        public ImageView      ivOriginal1;

        public RelativeLayout rlCell2;
        public ImageView      ivCheckBox2;
        public ImageView      ivCell2;
        public SpinKitView    skCell2;
        public ImageView      ivPlay2;
        public ImageView      ivOriginal2;

        public RelativeLayout rlCell3;
        public ImageView      ivCheckBox3;
        public ImageView      ivCell3;
        public SpinKitView    skCell3;
        public ImageView      ivPlay3;
        public ImageView      ivOriginal3;

    }

    /**
     * Because views are recycled, every visible property of every cell is reset on each call, in
     * both branches of each test, so nothing from the row previously shown in this view survives.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null root the attach flag has no effect, and the returned view is the
            // layout's own root.
            view = LayoutInflater.from(context).inflate(R.layout.item_gallery_row_view, null, true);
            holder.llTitle = view.findViewById(R.id.ll_title);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvSubTitle = view.findViewById(R.id.tv_title_sub);

            holder.rlCell1 = view.findViewById(R.id.rl_cell_1);
            holder.ivCheckBox1 = view.findViewById(R.id.iv_checkbox_1);
            holder.ivCell1 = view.findViewById(R.id.iv_cell_1);
            holder.skCell1 = view.findViewById(R.id.sk_cell_1);
            holder.ivPlay1 = view.findViewById(R.id.iv_play_1);
            holder.ivOriginal1 = view.findViewById(R.id.iv_original_1);

            holder.rlCell2 = view.findViewById(R.id.rl_cell_2);
            holder.ivCheckBox2 = view.findViewById(R.id.iv_checkbox_2);
            holder.ivCell2 = view.findViewById(R.id.iv_cell_2);
            holder.skCell2 = view.findViewById(R.id.sk_cell_2);
            holder.ivPlay2 = view.findViewById(R.id.iv_play_2);
            holder.ivOriginal2 = view.findViewById(R.id.iv_original_2);

            holder.rlCell3 = view.findViewById(R.id.rl_cell_3);
            holder.ivCheckBox3 = view.findViewById(R.id.iv_checkbox_3);
            holder.ivCell3 = view.findViewById(R.id.iv_cell_3);
            holder.skCell3 = view.findViewById(R.id.sk_cell_3);
            holder.ivPlay3 = view.findViewById(R.id.iv_play_3);
            holder.ivOriginal3 = view.findViewById(R.id.iv_original_3);

            // Storing the holder as the tag lets later calls with this recycled view reuse the
            // lookups above.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        mHolder = holder;
        GalleryRow row = list.get(position);
        // isBlueTooth is true when the device connected through the application matches the
        // current device according to Device.compareTo; its negation is passed to loadSignature.
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        Device blueToothDevice = MyApplication.getInstance().getCurrentConntectedDevice();
        boolean isBlueTooth = Device.compareTo(blueToothDevice,currentDevice);


        // title
        if (row.getTitle() != null) {
            mHolder.llTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(row.getTitle());
        } else {
            mHolder.llTitle.setVisibility(View.GONE);
        }

        // Set to an empty string rather than left alone, so a recycled row does not keep the
        // previous subtitle.
        if (row.getSubTitle() != null) {
            mHolder.tvSubTitle.setText(row.getSubTitle());
        } else {
            mHolder.tvSubTitle.setText("");
        }

        // Images are cleared first so a recycled cell shows no stale picture while its load is
        // pending or when it has no URL at all.
        mHolder.ivCell1.setImageDrawable(null);
        mHolder.ivCell2.setImageDrawable(null);
        mHolder.ivCell3.setImageDrawable(null);

        if (selectable) {
            mHolder.ivCheckBox1.setVisibility(View.VISIBLE);
            mHolder.ivCheckBox2.setVisibility(View.VISIBLE);
            mHolder.ivCheckBox3.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivCheckBox1.setVisibility(View.GONE);
            mHolder.ivCheckBox2.setVisibility(View.GONE);
            mHolder.ivCheckBox3.setVisibility(View.GONE);
        }
        // Spinners start hidden; the remote loaders are handed them, while loadLocalThumb is not.
        mHolder.skCell1.setVisibility(View.GONE);
        mHolder.skCell2.setVisibility(View.GONE);
        mHolder.skCell3.setVisibility(View.GONE);
        // Cell 1; cells 2 and 3 below repeat the same steps with their own views.
        if (row.getGallery1() != null) {
            mHolder.rlCell1.setVisibility(View.VISIBLE);
            Gallery gallery1 = row.getGallery1();
            // The thumbnail is preferred, with the full URL as fallback. If both are null, no
            // image is loaded.
            String sourceImage = gallery1.getS3ThumbUrl();
            if (null == sourceImage) sourceImage = gallery1.getS3Url();
            Log.d("TSS","local URL:"+sourceImage);
            if (sourceImage != null) {
                // The play icon is hidden before loading, and every loader is given the play view
                // as well.
                mHolder.ivPlay1.setVisibility(View.GONE);
                if (!sourceImage.contains("http://") && !sourceImage.contains("https://")) {
                    GlideUtil.loadLocalThumb(MyApplication.getInstance().getApplicationContext(),sourceImage,gallery1.getType(),mHolder.ivCell1,mHolder.ivPlay1);
                } else {
                        // A remote URL containing the fixed host prefix here goes to loadSignature
                        // with the gallery uid and the negated isBlueTooth flag; any other remote
                        // URL goes to loadS3.
                        if(sourceImage.contains("192.168.8")) {
                            GlideUtil.loadSignature(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                    gallery1.getType(), mHolder.ivCell1, mHolder.skCell1, gallery1.getUid(), mHolder.ivPlay1,!isBlueTooth);
                        } else {
                            GlideUtil.loadS3(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                    gallery1.getType(), mHolder.ivCell1, mHolder.skCell1, mHolder.ivPlay1);
                        }
                }
            }

            // A selected cell gets the checked box, a border background, and an image scaled to
            // 90% so the border shows around it; the else branch restores all three for recycled
            // views.
            if (gallery1.getSelected()) {
                mHolder.ivCheckBox1.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked,null));
                mHolder.rlCell1.setBackgroundResource(R.drawable.background_border);
                mHolder.ivCell1.setScaleX(0.9f);
                mHolder.ivCell1.setScaleY(0.9f);

            } else {
                mHolder.ivCheckBox1.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked,null));
                mHolder.rlCell1.setBackground(null);
                mHolder.ivCell1.setScaleX(1.f);
                mHolder.ivCell1.setScaleY(1.f);
            }
            // Status 1, 2 and 3 select the wait, ready and fail badges. Any other value hides the
            // badge. The badge is applied even when there is no source URL.
            if (gallery1.getStatus() == 1) {
                mHolder.ivOriginal1.setVisibility(View.VISIBLE);
                mHolder.ivOriginal1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_wait,null));
            } else if (gallery1.getStatus() == 2) {
                mHolder.ivOriginal1.setVisibility(View.VISIBLE);
                mHolder.ivOriginal1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_ready,null));
            } else if (gallery1.getStatus() == 3) {
                mHolder.ivOriginal1.setVisibility(View.VISIBLE);
                mHolder.ivOriginal1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_fail,null));
            } else {
                mHolder.ivOriginal1.setVisibility(View.GONE);
            }
        } else {
            // An absent gallery hides the whole cell, so a row holding only gallery1 shows one
            // cell and hides the other two.
            mHolder.rlCell1.setVisibility(View.GONE);
        }
        // Cell 2 follows the same URL choice, selection and status steps as cell 1.
        if (row.getGallery2() != null) {
            mHolder.rlCell2.setVisibility(View.VISIBLE);
            Gallery gallery2 = row.getGallery2();
            String sourceImage = gallery2.getS3ThumbUrl();
            if (null == sourceImage) sourceImage = gallery2.getS3Url();
            if (sourceImage != null) {
                mHolder.ivPlay2.setVisibility(View.GONE);
                if (!sourceImage.contains("http://") && !sourceImage.contains("https://")) {
                    GlideUtil.loadLocalThumb(MyApplication.getInstance().getApplicationContext(),sourceImage,gallery2.getType(),mHolder.ivCell2,mHolder.ivPlay2);
                } else {
                    if(sourceImage.contains("192.168.8")) {
                        GlideUtil.loadSignature(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                gallery2.getType(), mHolder.ivCell2, mHolder.skCell2, gallery2.getUid(), mHolder.ivPlay2,!isBlueTooth);
                    } else {
                        GlideUtil.loadS3(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                gallery2.getType(), mHolder.ivCell2, mHolder.skCell2, mHolder.ivPlay2);
                    }
                }
            }

            if (gallery2.getSelected()) {
                mHolder.ivCheckBox2.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked,null));
                mHolder.rlCell2.setBackgroundResource(R.drawable.background_border);
                mHolder.ivCell2.setScaleX(0.9f);
                mHolder.ivCell2.setScaleY(0.9f);
            } else {
                mHolder.ivCheckBox2.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked,null));
                mHolder.rlCell2.setBackground(null);
                mHolder.ivCell2.setScaleX(1.f);
                mHolder.ivCell2.setScaleY(1.f);
            }
            if (gallery2.getStatus() == 1) {
                mHolder.ivOriginal2.setVisibility(View.VISIBLE);
                mHolder.ivOriginal2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_wait,null));
            } else if (gallery2.getStatus() == 2) {
                mHolder.ivOriginal2.setVisibility(View.VISIBLE);
                mHolder.ivOriginal2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_ready,null));
            } else if (gallery2.getStatus() == 3) {
                mHolder.ivOriginal2.setVisibility(View.VISIBLE);
                mHolder.ivOriginal2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_fail,null));
            } else {
                mHolder.ivOriginal2.setVisibility(View.GONE);
            }
        } else {
            mHolder.rlCell2.setVisibility(View.GONE);
        }
        // Cell 3 follows the same URL choice, selection and status steps as cell 1.
        if (row.getGallery3() != null) {
            mHolder.rlCell3.setVisibility(View.VISIBLE);
            Gallery gallery3 = row.getGallery3();
            String sourceImage = gallery3.getS3ThumbUrl();
            if (null == sourceImage) sourceImage = gallery3.getS3Url();
            if (sourceImage != null) {
                mHolder.ivPlay3.setVisibility(View.GONE);
                if (!sourceImage.contains("http://") && !sourceImage.contains("https://")) {
                    GlideUtil.loadLocalThumb(MyApplication.getInstance().getApplicationContext(),sourceImage,gallery3.getType(),mHolder.ivCell3,mHolder.ivPlay3);
                } else {
                    if(sourceImage.contains("192.168.8")) {
                        GlideUtil.loadSignature(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                gallery3.getType(), mHolder.ivCell3, mHolder.skCell3, gallery3.getUid(), mHolder.ivPlay3,!isBlueTooth);
                    } else {
                        GlideUtil.loadS3(MyApplication.getInstance().getApplicationContext(), sourceImage,
                                gallery3.getType(), mHolder.ivCell3, mHolder.skCell3, mHolder.ivPlay3);
                    }
                }
            }

            if (gallery3.getSelected()) {
                mHolder.ivCheckBox3.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked,null));
                mHolder.rlCell3.setBackgroundResource(R.drawable.background_border);
                mHolder.ivCell3.setScaleX(0.9f);
                mHolder.ivCell3.setScaleY(0.9f);
            } else {
                mHolder.ivCheckBox3.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked,null));
                mHolder.rlCell3.setBackground(null);
                mHolder.ivCell3.setScaleX(1.f);
                mHolder.ivCell3.setScaleY(1.f);
            }
            if (gallery3.getStatus() == 1) {
                mHolder.ivOriginal3.setVisibility(View.VISIBLE);
                mHolder.ivOriginal3.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_wait,null));
            } else if (gallery3.getStatus() == 2) {
                mHolder.ivOriginal3.setVisibility(View.VISIBLE);
                mHolder.ivOriginal3.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_ready,null));
            } else if (gallery3.getStatus() == 3) {
                mHolder.ivOriginal3.setVisibility(View.VISIBLE);
                mHolder.ivOriginal3.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_original_fail,null));
            } else {
                mHolder.ivOriginal3.setVisibility(View.GONE);
            }
        } else {
            mHolder.rlCell3.setVisibility(View.GONE);
        }
        // setOnClickListener also makes a view clickable, so clickability is turned off here
        // explicitly; listeners left from earlier binds stay attached but do not fire on
        // non-clickable views.
        if (selectable) {
            mHolder.ivCell1.setClickable(false);
            mHolder.ivCell2.setClickable(false);
            mHolder.ivCell3.setClickable(false);
            mHolder.rlCell1.setClickable(false);
            mHolder.rlCell2.setClickable(false);
            mHolder.rlCell3.setClickable(false);
            mHolder.ivCell1.setLongClickable(false);
            mHolder.ivCell2.setLongClickable(false);
            mHolder.ivCell3.setLongClickable(false);
            mHolder.rlCell1.setLongClickable(false);
            mHolder.rlCell2.setLongClickable(false);
            mHolder.rlCell3.setLongClickable(false);
        } else {
            // The container and the image both get listeners posting the same payload, so a tap
            // posts the same event whichever of the two handles it.
            mHolder.rlCell1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payload holds the row position and a 1-based cell index: tapping the
                    // third cell of row 4 posts {position=4, cellIndex=3}. Listeners are
                    // reattached on each bind, so the captured position always matches the row now
                    // in this view.
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",1);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});
            mHolder.rlCell2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",2);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});
            mHolder.rlCell3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",3);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});

            mHolder.rlCell1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press posts the bare Integer position under the same tag, so
                    // subscribers tell it from a tap by payload type; returning false leaves the
                    // long press unconsumed.
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
            mHolder.rlCell2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
            mHolder.rlCell3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
            // The image listeners post the same payloads as the container listeners above.
            mHolder.ivCell1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",1);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});
            mHolder.ivCell2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",2);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});
            mHolder.ivCell3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map map = new HashMap();
                    map.put("position",position);
                    map.put("cellIndex",3);
                    EventBus.getDefault().post(map,"GALLERY_CELL_CLICK");
                }});

            // The image long-press listeners post the bare position, as the container ones do.
            mHolder.ivCell1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
            mHolder.ivCell2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
            mHolder.ivCell3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(position,"GALLERY_CELL_CLICK");
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * Visible rows keep their current checkbox and click state until the list view rebinds them.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
