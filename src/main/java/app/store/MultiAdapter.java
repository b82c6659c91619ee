/*
 * One class standing in for several single-method callbacks; the kind given at construction
 * selects the branch in each method that switches on it, while the corner-size, length,
 * authentication and DNS methods ignore it. The three-argument constructor keeps only the kind and
 * drops the database and observer.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.util.Base64;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Dns;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import events.EventStore;
import tasks.CompletionCallback;
import tasks.CompletionResult;
import transport.TransportContextImpl;
import types.Priority;

public final class MultiAdapter implements CursorMapper, Interpolator, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor, CompletionCallback, Authenticator, Dns {
    public final int kind;

    public MultiAdapter(int i) {
        this.kind = i;
    }

    public MultiAdapter(RoomDatabase database, InvalidationTracker.Observer observer, int i) {
        this.kind = i;
    }

    /**
     * Kind 18 delegates to FcmBroadcastProcessor.d, any other kind to c.
     */
    @Override // tasks.CompletionCallback
    public Object then(CompletionResult it) {
        switch (this.kind) {
            case 18:
                return FcmBroadcastProcessor.d(it);
            default:
                return FcmBroadcastProcessor.c(it);
        }
    }

    /**
     * Absolute corner sizes are replaced by a ClampedCornerSize with the same value; every other
     * CornerSize is returned as it is.
     */
    @Override // com.google.android.material.shape.ShapeAppearanceModel.CornerSizeUnaryOperator
    public CornerSize a(CornerSize cornerSize) {
        int h = MaskableFrameLayout.h;
        if (cornerSize instanceof AbsoluteCornerSize) {
            AbsoluteCornerSize absoluteCornerSize = (AbsoluteCornerSize) cornerSize;
            cornerSize = new ClampedCornerSize(absoluteCornerSize.a);
        }
        return cornerSize;
    }

    @Override // app.store.CursorMapper
    public Object apply(Object obj) {
        int i = this.kind;
        Cursor cursor = (Cursor) obj;
        switch (i) {
            // Kind 0 reads every remaining row into a TransportContextImpl list; an empty cursor
            // gives an empty list.
            case 0:
                ArrayList arrayList = new ArrayList();
                while (cursor.moveToNext()) {
                    // Column 1 must be non-null, otherwise the whole mapping fails with
                    // NullPointerException; column 2 is mapped to a Priority.
                    String string = cursor.getString(1);
                    if (string == null) {
                        throw new NullPointerException("Null backendName");
                    }
                    Priority priority = EventStore.priorityMapper(cursor.getInt(2));
                    String string2 = cursor.getString(3);
                    // Column 3 is optional: null stays null, other text is decoded as Base64 with
                    // flags 0 into the extras bytes.
                    arrayList.add(new TransportContextImpl(string, string2 == null ? null : Base64.decode(string2, 0), priority));
                }
                return arrayList;
            // Kind 1 gives the first row's column 0 as a Long, or null when the cursor has no
            // rows.
            case 1:
                Long l = null;
                if (cursor.moveToNext()) {
                    l = Long.valueOf(cursor.getLong(0));
                }
                return l;
            // Any other kind only reports whether the cursor has at least one row.
            default:
                return Boolean.valueOf(cursor.getCount() > 0);
        }
    }

    /**
     * Authentication and DNS lookup are passed straight to okhttp3 helpers with the same
     * arguments.
     */
    @Override // okhttp3.Authenticator
    public Request authenticate(Route route, Response response) {
        return okhttp3.a.a(route, response);
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int b(Editable editable) {
        int[][] is = TextInputLayout.G0;
        // Null text counts as length 0.
        return editable != null ? editable.length() : 0;
    }

    /**
     * Kinds 14, 15 and 16 each pick their own FirebaseCommonRegistrar extractor; any other kind
     * uses a.
     */
    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        int i = this.kind;
        Context context = (Context) obj;
        switch (i) {
            case 14:
                return FirebaseCommonRegistrar.c(context);
            case 15:
                return FirebaseCommonRegistrar.b(context);
            case 16:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    /**
     * Kinds 3 to 8 each map to a different Transition function; every other kind, including those
     * meant for other interfaces, falls back to b.
     */
    @Override // androidx.constraintlayout.core.state.Interpolator
    public float getInterpolation(float f) {
        switch (this.kind) {
            case 3:
                return Transition.a(f);
            case 4:
                return Transition.h(f);
            case 5:
                return Transition.f(f);
            case 6:
                return Transition.e(f);
            case 7:
                return Transition.c(f);
            case 8:
                return Transition.g(f);
            default:
                return Transition.b(f);
        }
    }

    @Override // okhttp3.Dns
    public List lookup(String str) {
        return okhttp3.b.a(str);
    }
}
