/*
 * Carries one project's title and type, which of HTML, JS and CSS it has, and its creation,
 * update, sync and deletion marks, each field with the Gson name used for it in JSON. Timestamps
 * are kept as plain strings. toMap returns every field under the same key its @SerializedName
 * gives it.
 */
package ak.andro.easyhtml.database.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Project {
    @SerializedName("id")
    private int id;
    @SerializedName("created_on")
    private String createdOn;
    @SerializedName("updated_on")
    private String updatedOn;
    @SerializedName("synced_on")
    private String syncedOn;
    @SerializedName("is_deleted")
    private boolean isDeleted;
    @SerializedName("deleted_on")
    private String deletedOn;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("has_html")
    private boolean hasHtml;
    @SerializedName("has_js")
    private boolean hasJs;
    @SerializedName("has_css")
    private boolean hasCss;

    /**
     * Leaves every field at its default: id 0, strings null and flags false, to be filled through
     * the setters.
     */
    public Project(){}

    /**
     * Sets only the descriptive fields; id stays 0, the timestamps stay null and isDeleted stays
     * false until set separately.
     */
    public Project(String title,String type, boolean hasHtml, boolean hasJs, boolean hasCss){
        this.title = title;
        this.type = type;
        this.hasHtml = hasHtml;
        this.hasJs = hasJs;
        this.hasCss = hasCss;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasHtml(boolean hasHtml) {
        this.hasHtml = hasHtml;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHasJs(boolean hasJs) {
        this.hasJs = hasJs;
    }

    public String getType() {
        return type;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setHasCss(boolean hasCss) {
        this.hasCss = hasCss;
    }

    /**
     * The parameter name differs, but the value is stored as updatedOn and read back by
     * getUpdatedOn.
     */
    public void setUpdatedOn(String lastModifiedOn) {
        this.updatedOn = lastModifiedOn;
    }

    /**
     * The only setter for isDeleted; it pairs with deletedOn, which must be set on its own call.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean hasHtml() {
        return hasHtml;
    }

    public void setSyncedOn(String syncedOn) {
        this.syncedOn = syncedOn;
    }

    public boolean hasJs() {
        return hasJs;
    }

    public void setDeletedOn(String deletedOn) {
        this.deletedOn = deletedOn;
    }

    public boolean hasCss() {
        return hasCss;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getSyncedOn() {
        return syncedOn;
    }



    public Map<String,Object> toMap(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("id",id);
        result.put("title",title);
        result.put("type",type);
        result.put("has_html",hasHtml);
        result.put("has_js",hasJs);
        result.put("has_css",hasCss);
        result.put("created_on",createdOn);
        result.put("updated_on",updatedOn);
        result.put("synced_on",syncedOn);
        result.put("is_deleted", isDeleted);
        result.put("deleted_on",deletedOn);
        return result;
    };

    @Override
    public String toString() {
        // One-line dump of every field, labelled differently from the map keys, for example hasJs
        // appears as bJS and updatedOn as Update.
        return "id:"+id+" = title:"+title+" = type:"+type+" = Html:"+hasHtml+
                " = bJS:"+hasJs+" = bCSS:"+hasCss+" = Created:"+createdOn+
                " = Update:"+updatedOn+" = Sync:"+syncedOn+" = Deleted:"+isDeleted+
                " = Deleted On:"+deletedOn;
    }

}
