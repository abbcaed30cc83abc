/*
 * Serves one HTML page over HTTP to preview a stored project. On each request it reloads the code
 * entries for the current projectId from the database and takes entry 0 as the page. Entry 1 is
 * wrapped in a script tag and inserted before </html>, then entry 2 is wrapped in a style tag and
 * inserted before </head>, and the combined text is returned.
 */
package ak.andro.easyhtml.server;

import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.model.CodeEntry;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;

public class PreviewServer extends NanoHTTPD {
    ProjectDatabaseHelper database;
    List<CodeEntry> projectFiles;
    /**
     * Defaults to 0; set it with setProjectId before requests arrive, since serve reads it on
     * every request.
     */
    int projectId = 0;
    Context context;

    public PreviewServer(Context context,int port){
        super(port);
        this.context = context;
    }

    private String injectScript(String fileContents) {
        // For example, with "<html><body></body></html>" the script lands just before the final
        // tag; only the first </html> match counts.
        int scriptStartIndex = fileContents.indexOf("</html>");
        if (scriptStartIndex < 0) {
            // no closing tag: append at the end
            scriptStartIndex = fileContents.length();
        }
        String injectedScript = "<script>\n" + projectFiles.get(1).getCode() + "\n</script>\n";
        String completeCode = fileContents.substring(0, scriptStartIndex) +
                injectedScript + fileContents.substring(scriptStartIndex, fileContents.length());
        return completeCode;
    }

    private String injectStyle(String fileContents) {
        int styleStartIndex = fileContents.indexOf("</head>");
        if (styleStartIndex < 0) {
            // no closing tag: append at the end
            styleStartIndex = fileContents.length();
        }
        String injectedStyle = "<style>\n" + projectFiles.get(2).getCode() + "\n</style>\n";
        String completeCode = fileContents.substring(0, styleStartIndex) +
                injectedStyle + fileContents.substring(styleStartIndex, fileContents.length());
        return completeCode;
    }

    private void loadProject(){
        database = new ProjectDatabaseHelper(context);
        projectFiles = CodeDao.getCodesByProjectId(database,projectId);
    }

    @Override
    public Response serve(IHTTPSession session) {
        loadProject();
        // Script is injected first, then style, into the same string; the entry list must hold at
        // least three items.
        String fileContentsInjectedWithStylesAndScript = injectStyle(injectScript(projectFiles.get(0).getCode()));
        return newFixedLengthResponse(fileContentsInjectedWithStylesAndScript + "\n");
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }
}
