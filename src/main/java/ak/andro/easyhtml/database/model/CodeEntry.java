/*
 * Holds one piece of a project's source code: its row id, the owning project id, the code text and
 * a type tag, each with the Gson name used for it in JSON.
 */
package ak.andro.easyhtml.database.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class CodeEntry {
    @SerializedName("id")
    int id;
    @SerializedName("project_id")
    long projectId;
    @SerializedName("code")
    String code;
    @SerializedName("type")
    String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public Map<String,Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id",id);
        result.put("project_id",projectId);
        result.put("code",code);
        result.put("type",type);
        return result;
    }

    @Override
    public String toString() {
        return "id:"+id+" = projectId:"+projectId+" = type:"+type+" = code:"+code;
    }
}
