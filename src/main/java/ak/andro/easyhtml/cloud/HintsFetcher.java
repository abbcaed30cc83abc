/*
 * Picks a random hint from Firestore and hands it to the caller's Handler. The two-argument
 * overload uses the default Firestore instance. The other overload queries
 * easyhtml/hints/pre-hints for one document whose index field equals a random number. On a match
 * it sends the first DocumentSnapshot as message.obj. No message is sent when the query fails or
 * finds nothing, so the caller must not wait on one.
 */
package ak.andro.easyhtml.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Random;

public class HintsFetcher {
    static final String TAG = HintsFetcher.class.getSimpleName();

    public void fetchHints(Context context, Handler handler) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        fetchHints(context,firestore,handler);
    }

    public void fetchHints(Context context, FirebaseFirestore firestore, Handler handler) {
        Random rand = new Random();
        long randomNum = rand.nextInt(19)+1; // between 1 and 19
        firestore.collection("easyhtml").
                document("hints").
                collection("pre-hints").
                limit(1L).
                whereEqualTo("index",randomNum).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            Message message = new Message();
                            if(task.getResult().getDocuments().size()>0){
                                message.obj = task.getResult().getDocuments().get(0);
                                handler.sendMessage(message);
                            }
                        } else {
                            // Failures are only logged, and the handler hears nothing.
                            Log.e(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }
}
