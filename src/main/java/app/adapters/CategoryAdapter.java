/*
 * Shows categories as image-and-title cards in a RecyclerView and, when a card is tapped, logs a
 * click event and opens the category detail screen. onCreateViewHolder inflates each card and
 * onBindViewHolder passes it to bindCategory, which fills the title and image and attaches the tap
 * listener. The list, context and page name are set once in the constructor.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.utils.CommonUtils;
import com.google.gson.Gson;
import com.evrorex.mynewstand.MagazineCategoryDetailActivity;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list whose elements are cast to Category when bound, so it must hold only Category
     * objects.
     */
    private List categories;
    /**
     * Picks the analytics labels a tap sends: "Search" in any letter case selects the search-page
     * set, and any other value selects the magazine-page set.
     */
    String pageName;
    List<Category> categoryDetails = new ArrayList<>();

    public CategoryAdapter(List categories, Context context, String pageName) {
        this.categories = categories;
        this.context = context;
        this.pageName = pageName;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private RelativeLayout container;

        public CategoryViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.popular_cat_image);

            title = (TextView) v.findViewById(R.id.popular_cat_title);
            container = (RelativeLayout) v.findViewById(R.id.parent_relative_layout);
        }

    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        final Category category = (Category) categories.get(position);
        // Prefixing an empty string shows a null name as the text "null" instead of throwing.
        holder.title.setText("" + category.getName());

        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        // Integer.MIN_VALUE for width and height is Glide's original-size marker, so the image is
        // not resized to the view. The grey colour shows until loading finishes.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.place_holder_grey).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        Glide.with(context).load(category.getImage()).apply(requestOptions).into(holder.image);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null pageName throws here, and the catch below swallows it, so no screen
                    // opens.
                    if (pageName.equalsIgnoreCase("Search")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Type", "Category Page");
                        hashMap.put("Action", "Search Page - Category Click");
                        hashMap.put("Page", "Search Page");
                        CommonUtils.trackAppClick(context, hashMap);
                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Type", "Category Page");
                        hashMap.put("Action", "MP - Popular Categories");
                        hashMap.put("Page", "Magazine Page");
                        CommonUtils.trackAppClick(context, hashMap);
                    }
                    // The name is read by serializing the tapped element with Gson and reading its
                    // "name" key back, so it depends on the serialized field being called "name".
                    final String json = new Gson().toJson(categories.get(position));
                    JSONObject jsonObject = new JSONObject(json);
                    String name = jsonObject.getString("name");
                    // The detail screen gets the category name and the adapter position as extras.
                    // The transition call below casts context to Activity; any other context
                    // throws after the activity has already started, and the catch absorbs it.
                    context.startActivity(new Intent(context, MagazineCategoryDetailActivity.class).putExtra("categoryname", name).putExtra("position", position));
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                } catch (Exception e) {
                    // Any failure, JSON parsing included, only prints the stack trace, and the tap
                    // has no further effect.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One card per list element, with no header or footer rows.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int i) {
        bindCategory((CategoryViewHolder) viewholder, i);
    }
}
