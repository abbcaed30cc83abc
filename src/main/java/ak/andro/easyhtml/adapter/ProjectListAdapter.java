/*
 * Feeds a RecyclerView with a mixed list where each item is either a Project or a UnifiedNativeAd.
 * View type 1 marks ads and 0 marks projects, and that same check picks the layout in
 * onCreateViewHolder and the binding in onBindViewHolder. Tapping a project title opens the JS
 * playground or the web editor, chosen by projectType, and passes the id stored as a view tag
 * along with the title. A long press stores that id in selectedProjectId and then lets Android
 * build the context menu, which this adapter fills as each row's context menu listener.
 */
package ak.andro.easyhtml.adapter;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.ads.NativeAdViewHolder;
import ak.andro.easyhtml.activity.JSPlaygroundActivity;
import ak.andro.easyhtml.activity.ProjectListActivity;
import ak.andro.easyhtml.activity.WebEditorActivity;
import ak.andro.easyhtml.database.model.Project;
import ak.andro.easyhtml.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnCreateContextMenuListener {

    /**
     * Id of the project last long-pressed. It is 0 until any long press happens, and it is never
     * reset afterwards.
     */
    private int selectedProjectId;
    Context context;
    Activity activity;
    LayoutInflater inflater;
    List<Object> items;
    /**
     * Compared with "JS" on tap and "WEB" when the menu is built, so it must be non-null by then
     * or equals throws.
     */
    private String projectType = null;
    /**
     * Overwritten on every bind, so it holds the most recently bound project, not the tapped one.
     * The listeners read the id from the view tag instead.
     */
    Project currentProject;
    private int mode;

    public ProjectListAdapter(Context ctx, Activity activity, List<Object> items, String projectType, int mode) {
        this.context = ctx;
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        this.projectType = projectType;
        this.mode = mode;
    }

    /**
     * Fills the ad's text views, then shows or hides each optional asset (icon, price, store,
     * rating, advertiser) depending on whether the ad supplies it. Both branches set visibility
     * explicitly because a recycled view may still carry a previous ad's state. INVISIBLE keeps
     * the asset's space, so the layout does not shift between ads.
     */
    private void bindAdView(UnifiedNativeAd item, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(item.getHeadline());
        ((TextView) adView.getBodyView()).setText(item.getBody());
        ((Button) adView.getCallToActionView()).setText(item.getCallToAction());
        NativeAd.Image icon = item.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (item.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(item.getPrice());
        }
        if (item.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(item.getStore());
        }
        if (item.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(item.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (item.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(item.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Registers the view with the ad only after its asset views are filled.
        adView.setNativeAd(item);
        // Ad-free users still get the ad bound, but GONE takes the row out of layout so it
        // occupies no space.
        adView.setVisibility(AppUtils.isAdFree(context) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is not a native ad is treated as a project, and binding then casts it to
        // Project.
        return item instanceof UnifiedNativeAd ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 1) {
            View itemView = inflater.inflate(R.layout.item_project_list, viewGroup, false);
            return new ProjectViewHolder(itemView);
        }
        View unifiedNativeLayoutView = LayoutInflater.from(
                viewGroup.getContext()).inflate(R.layout.ad_unified, viewGroup, false);
        return new NativeAdViewHolder(unifiedNativeLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-derives the type from the item, so the cast below always matches the holder created
        // for that type.
        if (getItemViewType(position) != 1) {
            ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
            currentProject = (Project) items.get(position);
            // binding data to the view with 'title' and 'projectId'
            viewHolder.titleView.setText(currentProject.getTitle());
            // The id rides on the title view as a tag, so each listener reads the id of the row it
            // belongs to at click time.
            viewHolder.titleView.setTag(R.id.projectId, currentProject.getId());
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProjectListActivity) activity).logContentSelection("ProjectBean List Item Click", projectType);
                    Intent intent;
                    // Only the exact string "JS" opens the playground. Every other type, including
                    // "WEB", opens the web editor.
                    if (projectType.equals("JS"))
                        intent = new Intent(context, JSPlaygroundActivity.class);
                    else
                        intent = new Intent(context, WebEditorActivity.class);
                    // The tag holds an Integer. It is converted through toString and
                    // Integer.valueOf and sent as an Integer extra under ProjectID.
                    intent.putExtra("ProjectID", Integer.valueOf(view.getTag(R.id.projectId).toString()));
                    intent.putExtra("Title", ((TextView) view).getText().toString());
                    context.startActivity(intent);
                }
            });
            viewHolder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // long press event
                    ((ProjectListActivity) activity).logContentSelection("ProjectBean List Long Press", projectType);
                    setSelectedProjectId(Integer.valueOf(view.getTag(R.id.projectId).toString()));
                    // Returning false leaves the long press unconsumed. Android then goes on to
                    // show a context menu, which the adapter fills through the item view's
                    // listener.
                    return false;
                }
            });
        }else {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            NativeAdViewHolder holderAd = (NativeAdViewHolder) holder;
            UnifiedNativeAdView adView = holderAd.getAdView();
            bindAdView(nativeAd, adView);
        }
    }

    public void setItems(List<Object> items) {
        // Copies the list, so later changes to the caller's list stay out of the adapter until
        // setItems is called again. A null argument throws. notifyDataSetChanged rebinds every
        // row.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public int getSelectedProjectId() {
        return selectedProjectId;
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_project_title);
            // Only project rows register this listener, so ad rows never get a context menu.
            itemView.setOnCreateContextMenuListener(ProjectListAdapter.this);
        }
    }

    public void setSelectedProjectId(int selectedProjectId) {
        this.selectedProjectId = selectedProjectId;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added in the order rename, download, serve, delete. Serve is added only for
        // WEB projects, so any other type gets three entries.
        menu.add(0, R.id.menu_action_rename, 0, R.string.menu_action_rename);
        menu.add(0, R.id.menu_action_download, 0, R.string.menu_action_download);
        if (projectType.equals("WEB"))
            menu.add(0, R.id.menu_action_serve, 0, R.string.menu_action_serve);
        menu.add(0, R.id.menu_action_delete, 0, R.string.menu_action_delete);
    }
}
