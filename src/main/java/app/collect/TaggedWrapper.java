/*
 * Puts many unrelated roles behind one class. Each constructor sets an int tag, kind, and an
 * Object target, and most methods cast target to the type they need. The protobuf field writers go
 * through a ProtoOutput that points back at this wrapper, so nested messages and groups come back
 * into the same writer. Other roles forward menu and popup callbacks, expose a ContentInfo, log
 * profile-install results, call a no-arg constructor reflectively, read big-endian values from a
 * ByteBuffer, encode records as JSON and turn detector packets into a TaskResult. The rest
 * position, bind and measure Views fetched through the target's own methods.
 */
package app.collect;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.leanback.widget.j0_2;
import androidx.leanback.widget.l_2;
import androidx.leanback.widget.m_2;
import androidx.leanback.widget.o_2;
import androidx.leanback.widget.v0_2;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.r0_2;

import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketGetter;

import collection.LruStore;
import compat.ContentInfoSource;
import creation.ObjectFactory;
import destination.RemoteDestination;
import encoding.EncodingName;
import entries.EntryProto;
import formats.EntryResult;
import formats.PrimaryProto;
import formats.SecondaryProto;
import helpers.ChildStates;
import helpers.TextViewHelper;
import input.PlatformContentInfo;
import json.EncoderConfig;
import json.JsonWriterSession;
import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuCallback;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.PopupInfo;
import menu.PresenterCallback;
import menu.SubMenuModel;
import profile.DiagnosticsListener;
import protobuf.MessageParser;
import protobuf.ProtoBytes;
import protobuf.ProtoInternal;
import protobuf.ProtoMessage;
import protobuf.ProtoOutput;
import protobuf.ProtoSchema;
import records.EventRecord;
import reflection.ReflectionUtil;
import support.Checks;
import tasks.TaskDefaults;
import transport.EncodedTarget;
import transport.FactoryImpl;
import transport.RuntimeHolder;
import transport.TransportInfo;
import vision.DetectorOptions;
import vision.OutputIndexes;
import vision.ResultFactory;
import vision.TaskResult;
import widget.ActionPresenter;
import widget.ChangeListener;
import widget.MenuHoverListener;
import widget.MenuItemClickRelay;
import widget.PopupAnchor;
import widget.WindowAxes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Multi-purpose wrapper; {@code kind} selects which role the wrapped {@code target} plays.
 */
public class TaggedWrapper implements MenuHoverListener, PresenterCallback, MenuCallback, ChangeListener, ContentInfoSource, j0_2, DiagnosticsListener, ObjectFactory {
    /**
     * The tag is read only by toString. Every other method relies on being called on a wrapper
     * whose target has the type that method casts to, and throws ClassCastException otherwise.
     */
    public final int kind;
    public final Object target;

    /**
     * Wraps the TextView in a TextViewHelper under tag 16, and fails at once on a null view rather
     * than at first use.
     */
    public TaggedWrapper(TextView textView) {
        kind = 16;
        if (textView == null) {
            throw new NullPointerException("textView cannot be null");
        }
        this.target = new TextViewHelper(textView);
    }

    public TaggedWrapper(PopupAnchor anchor) {
        kind = 7;
        this.target = anchor;
    }

    /**
     * Sets the caller's own buffer to big-endian order, which readUInt32 relies on.
     */
    public TaggedWrapper(ByteBuffer byteBuffer) {
        kind = 15;
        this.target = byteBuffer;
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Links the output back to this wrapper through output.wrapper. writeGroup and writeMessage
     * hand that wrapper to the schema, so nested fields are written by this same object into the
     * same output.
     */
    public TaggedWrapper(ProtoOutput output) {
        kind = 28;
        Charset charset = ProtoInternal.charset;
        if (output == null) {
            throw new NullPointerException("output");
        }
        this.target = output;
        output.wrapper = this;
    }

    /**
     * The getClass() call serves only to throw NullPointerException on a null ContentInfo.
     */
    public TaggedWrapper(ContentInfo contentInfo) {
        kind = 9;
        contentInfo.getClass();
        this.target = contentInfo;
    }

    /**
     * From API 25 the target is a PlatformContentInfo and below that a ContentBuilder; both get
     * the same three arguments.
     */
    public TaggedWrapper(Uri uri, ClipDescription clipDescription, Uri linkUri) {
        kind = 12;
        this.target = Build.VERSION.SDK_INT >= 25 ? new PlatformContentInfo(uri, clipDescription, linkUri) : new ContentBuilder(uri, clipDescription, linkUri);
    }

    /**
     * With this constructor the caller picks the tag and must pass a target that matches the
     * methods it will later call.
     */
    public TaggedWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a FactoryImpl target after initializing the RuntimeHolder instance from the
     * application context. The encoding set comes from the destination when it is an
     * EncodedTarget; otherwise only proto is assumed. Proto must be in the set, or
     * IllegalArgumentException is thrown before the factory is built.
     */
    public TaggedWrapper(Context context) {
        this.kind = 26;
        RuntimeHolder.initialize(context.getApplicationContext());
        RuntimeHolder runtime = RuntimeHolder.getInstance();
        RemoteDestination remote = RemoteDestination.INSTANCE;
        runtime.getClass();
        Set encodings = remote instanceof EncodedTarget ? Collections.unmodifiableSet(RemoteDestination.SUPPORTED_ENCODINGS) : Collections.singleton(new EncodingName("proto"));
        ContentBuilder builder = TransportInfo.builder();
        remote.getClass();
        builder.setBackendName("cct");
        String address = remote.address;
        String key = remote.key;
        // Extras are null only when both address and key are null. Otherwise they are the UTF-8
        // bytes of "1$", the address, a backslash and the key. A null key is written as empty, and
        // a null address is written as the text null by String.format.
        byte[] bytes = (key == null && address == null) ? null : String.format("%s%s%s%s", "1$", address, "\\", key != null ? key : "").getBytes(Charset.forName("UTF-8"));
        builder.extras = bytes;
        TransportInfo transportInfo = builder.build();
        EncodingName protoEncoding = new EncodingName("proto");
        androidx.media3.common.d_2 transformer = new androidx.media3.common.d_2(25);
        if (!encodings.contains(protoEncoding)) {
            throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", protoEncoding, encodings));
        }
        FactoryImpl factory = new FactoryImpl();
        factory.context = transportInfo;
        factory.name = "COREML_ON_DEVICE_SOLUTIONS";
        factory.encoding = protoEncoding;
        factory.transformer = transformer;
        factory.runtime = runtime;
        this.target = factory;
    }

    /**
     * Writes a length-delimited field (wire type 2) whose payload is the ProtoBytes value.
     */
    public final void writeBytes(int fieldNumber, ProtoBytes value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 2);
        output.writeBytesNoTag(value);
    }

    /**
     * Stores the raw IEEE 754 bits as fixed64, so NaN payloads are kept unchanged; 1.0 is written
     * as 0x3FF0000000000000.
     */
    public final void writeDouble(int fieldNumber, double value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.getClass();
        output.writeFixed64(fieldNumber, Double.doubleToRawLongBits(value));
    }

    /**
     * Uses the same encoding as writeInt32: a varint-type tag (wire type 0) followed by the int
     * value.
     */
    public final void writeEnum(int fieldNumber, int value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 0);
        output.writeInt32NoTag(value);
    }

    public final void writeFixed32(int fieldNumber, int value) {
        ((ProtoOutput) target).writeFixed32(fieldNumber, value);
    }

    public final void writeFixed64(int fieldNumber, long value) {
        ((ProtoOutput) target).writeFixed64(fieldNumber, value);
    }

    /**
     * Takes the value before the field number, the reverse of the other writers. It writes the raw
     * float bits as fixed32, so 1.0f becomes 0x3F800000.
     */
    public final void writeFloat(float value, int fieldNumber) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.getClass();
        output.writeFixed32(fieldNumber, Float.floatToRawIntBits(value));
    }

    /**
     * Groups carry no length. The output is a start-group tag (wire type 3), then the fields the
     * schema writes through this wrapper, then an end-group tag (wire type 4) with the same field
     * number.
     */
    public final void writeGroup(int fieldNumber, ProtoSchema schema, Object value) {
        ProtoOutput output = (ProtoOutput) this.target;
        ProtoMessage message = (ProtoMessage) value;
        output.writeTag(fieldNumber, 3);
        schema.writeTo(message, output.wrapper);
        output.writeTag(fieldNumber, 4);
    }

    public final void writeInt32(int fieldNumber, int value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 0);
        output.writeInt32NoTag(value);
    }

    /**
     * int64 shares the unsigned varint path, so a negative value goes out as its two's-complement
     * 64-bit pattern.
     */
    public final void writeInt64(int fieldNumber, long value) {
        ((ProtoOutput) target).writeUInt64(fieldNumber, value);
    }

    /**
     * The length prefix is taken from getSerializedSize(schema) before the body is written. The
     * schema must write exactly that many bytes, or every later field is misread.
     */
    public final void writeMessage(int fieldNumber, ProtoSchema schema, Object value) {
        ProtoOutput output = (ProtoOutput) this.target;
        ProtoMessage message = (ProtoMessage) value;
        output.writeTag(fieldNumber, 2);
        output.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, output.wrapper);
    }

    /**
     * Emits one MessageSet item: group 1 holding the type id as varint field 2 and the payload as
     * length-delimited field 3. A ProtoBytes payload is copied as it is. A ProtoMessage is sized
     * with getSerializedSize() and then written directly to the output.
     */
    public final void writeMessageSet(int fieldNumber, Object value) {
        if (value instanceof ProtoBytes) {
            ProtoOutput output = (ProtoOutput) this.target;
            ProtoBytes bytes = (ProtoBytes) value;
            output.writeTag(1, 3);
            output.writeTag(2, 0);
            output.writeUInt32NoTag(fieldNumber);
            output.writeTag(3, 2);
            output.writeBytesNoTag(bytes);
            output.writeTag(1, 4);
        } else {
            ProtoOutput output = (ProtoOutput) this.target;
            ProtoMessage message = (ProtoMessage) value;
            output.writeTag(1, 3);
            output.writeTag(2, 0);
            output.writeUInt32NoTag(fieldNumber);
            output.writeTag(3, 2);
            output.writeUInt32NoTag(message.getSerializedSize());
            message.writeTo(output);
            output.writeTag(1, 4);
        }
    }

    /**
     * Writes the same bits as writeFixed32; signed and unsigned fixed32 differ only in how readers
     * interpret them.
     */
    public final void writeSFixed32(int fieldNumber, int value) {
        ((ProtoOutput) target).writeFixed32(fieldNumber, value);
    }

    public final void writeSFixed64(int fieldNumber, long value) {
        ((ProtoOutput) target).writeFixed64(fieldNumber, value);
    }

    /**
     * For example, -1 maps to 1 and 1 maps to 2, so values near zero of either sign stay one
     * varint byte.
     */
    public final void writeSInt32(int fieldNumber, int value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 0);
        // ZigZag encoding
        output.writeUInt32NoTag(value >> 31 ^ value << 1);
    }

    /**
     * The arithmetic shift by 63 spreads the sign bit across the word, so -2 becomes 3 and 2
     * becomes 4.
     */
    public final void writeSInt64(int fieldNumber, long value) {
        // ZigZag encoding
        ((ProtoOutput) target).writeUInt64(fieldNumber, value >> 63 ^ value << 1);
    }

    public final void writeUInt32(int fieldNumber, int value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 0);
        output.writeUInt32NoTag(value);
    }

    public final void writeUInt64(int fieldNumber, long value) {
        ((ProtoOutput) target).writeUInt64(fieldNumber, value);
    }

    /**
     * When a sub-menu closes, its root menu is closed too, with false passed. The event then goes
     * on to the presenter's callback if one is set.
     */
    @Override
    public final void onCloseMenu(MenuModel menuModel, boolean allMenusAreClosing) {
        if (menuModel instanceof SubMenuModel) {
            menuModel.getRootMenu().close(false);
        }
        PresenterCallback callback = ((ActionPresenter) target).callback;
        if (callback != null) {
            callback.onCloseMenu(menuModel, allMenusAreClosing);
        }
    }

    /**
     * The ContentInfo accessors cast target on each call, so they work only on wrappers built
     * around a ContentInfo.
     */
    @Override
    public final ClipData getClip() {
        return ((ContentInfo) target).getClip();
    }

    /**
     * Cancels every pending hover callback, then searches the showing popups for the hovered menu;
     * if it isn't found, nothing is scheduled. Otherwise it posts a HoverRunnable 200 ms ahead
     * with menuModel as the token, passing the popup after that menu, or null when it is the last.
     * onItemHoverExit uses the same token to cancel it.
     */
    @Override
    public final void onItemHoverEnter(MenuModel menuModel, MenuItemModel item) {
        Handler handler = ((CascadingPopup) target).handler;
        PopupInfo none = null;
        handler.removeCallbacksAndMessages(null);
        int size = ((CascadingPopup) target).showingMenus.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuModel == ((PopupInfo) ((CascadingPopup) target).showingMenus.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        index++;
        PopupInfo next = index < ((CascadingPopup) target).showingMenus.size() ? (PopupInfo) ((CascadingPopup) target).showingMenus.get(index) : none;
        HoverRunnable runnable = new HoverRunnable(this, next, item, menuModel);
        long uptime = SystemClock.uptimeMillis() + 200L;
        ((CascadingPopup) target).handler.postAtTime(runnable, menuModel, uptime);
    }

    @Override
    public void onBegin(int value) {}

    /**
     * Returns false when B is null or the relayed provider list is empty.
     */
    @Override
    public final boolean onMenuItemSelected(MenuModel menuModel, MenuItem item) {
        ActionMenuView menuView = (ActionMenuView) this.target;
        if (menuView.B != null) {
            Iterator iterator = ((CopyOnWriteArrayList) ((MenuItemClickRelay) menuView.B).host.menuHost.providers).iterator();
            if (iterator.hasNext()) {
                Checks.check(iterator.next());
                throw null;
            }
        }
        return false;
    }

    /**
     * Forwards the mode change to the view's callback w only when it is set.
     */
    @Override
    public final void onMenuModeChange(MenuModel menuModel) {
        MenuCallback callback = ((ActionMenuView) target).w;
        if (callback != null) {
            callback.onMenuModeChange(menuModel);
        }
    }

    @Override
    public final void onItemHoverExit(MenuModel menuModel, MenuItem item) {
        ((CascadingPopup) target).handler.removeCallbacksAndMessages(menuModel);
    }

    /**
     * Returns false for the presenter's own menu. Any other sub-menu goes to the presenter's
     * callback, or false is returned when no callback is set. The cast throws ClassCastException
     * for a menu that isn't a SubMenuModel, and the getClass calls throw NullPointerException on a
     * null item or presenter.
     */
    @Override
    public final boolean onOpenSubMenu(MenuModel subMenu) {
        ActionPresenter presenter = (ActionPresenter) this.target;
        MenuModel ownMenu = presenter.menu;
        boolean handled = false;
        if (subMenu == ownMenu) {
            return false;
        }
        ((SubMenuModel) subMenu).item.getClass();
        presenter.getClass();
        PresenterCallback callback = ((ActionPresenter) this.target).callback;
        return callback != null ? callback.onOpenSubMenu(subMenu) : handled;
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public final void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final ContentInfo getWrapped() {
        return (ContentInfo) target;
    }

    /**
     * Maps the result code to its constant name for logging; code 9, and anything outside 1 to 11,
     * gets an empty message. After logging, the code is stored on the receiver through
     * setResultCode.
     */
    @Override
    public final void onResultReceived(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        // Codes 6, 7 and 8 are failures carrying a Throwable
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    @Override
    public void onEnd(int value) {}

    @Override
    public final int getSource() {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Calls the wrapped no-arg constructor. An exception thrown inside the constructor body is
     * rethrown as a RuntimeException whose cause is that exception, not the
     * InvocationTargetException wrapper. Instantiation and access failures keep their own
     * exception as the cause.
     */
    @Override
    public final Object construct() {
        try {
            return ((Constructor) target).newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.constructorToString((Constructor) target) + "' with no args",
                    e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.constructorToString((Constructor) target) + "' with no args",
                    e.getCause());
        } catch (IllegalAccessException e) {
            RecordAccess access = ReflectionUtil.recordAccess;
            throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                    e);
        }
    }

    /**
     * An edge of Integer.MIN_VALUE or MAX_VALUE means no edge was given. The edge is then read
     * from the main axis: j when U.c is false, or i minus k when it is true.
     */
    public final void layoutView(Object item, int index, int length, int rowIndex, int edge) {
        View view = (View) item;
        if (edge == Integer.MIN_VALUE || edge == Integer.MAX_VALUE) {
            o_2 layout = (o_2) this.target;
            boolean reversed = layout.U.c;
            WindowAxes axes = layout.W;
            if (!reversed) {
                edge = ((v0_2) axes.mainAxis).j;
            } else {
                v0_2 mainAxis = (v0_2) axes.mainAxis;
                edge = mainAxis.i - mainAxis.k;
            }
        }
        o_2 layout = (o_2) this.target;
        int end;
        int start;
        // The span runs away from the edge. With an edge of 100 and a length of 40, the view
        // covers 100 to 140 normally and 60 to 100 when U.c is set.
        if (!layout.U.c) {
            end = length + edge;
            start = edge;
        } else {
            start = edge - length;
            end = edge;
        }
        int rowStart = layout.W0(rowIndex);
        int secondary = rowStart + ((v0_2) layout.W.secondAxis).j - layout.I;
        // Saved view state is looked up in the LRU cache under the decimal string of index, so
        // index 7 uses the key "7". A missing cache or entry leaves the view as it is.
        ChildStates states = layout.b0;
        if ((LruStore) states.cache != null) {
            String key = Integer.toString(index);
            SparseArray savedState = (SparseArray) ((LruStore) states.cache).get(key);
            if (savedState != null) {
                view.restoreHierarchyState(savedState);
            }
        }
        layout.c1(view, rowIndex, start, end, secondary);
        if (!layout.t.g) {
            layout.z1();
        }
        // When the low two bits of z_3 aren't 1, a pending scroller first recomputes s through i1
        // if r is set. It then copies t.B into a and calls d() when s is zero, or when the a1 or
        // Z0 check for its sign passes.
        if ((layout.z_3 & 3) != 1) {
            m_2 scroller = layout.E;
            if (scroller != null) {
                boolean r = scroller.r;
                o_2 t = scroller.t;
                if (r) {
                    int pending = scroller.s;
                    if (pending != 0) {
                        scroller.s = t.i1(pending, true);
                    }
                }
                int s = scroller.s;
                if (s == 0 || s > 0 && t.a1() || scroller.s < 0 && t.Z0()) {
                    scroller.a = t.B;
                    scroller.d();
                }
            }
        }
        layout.getClass();
    }

    /**
     * Builds a TaskResult from the output packets, with packet 0 deciding both the empty case and
     * the timestamp. When the running mode is 1 the timestamp is -1; otherwise it is packet 0's
     * b() divided by 1000, so 5000000 becomes 5000. An empty packet 0 yields an empty result list
     * and no optional outputs.
     */
    public final TaskResult convertPackets(List packets) {
        boolean empty = ((Packet) packets.get(0)).c();
        long unknownTimestamp = -1L;
        TaskResult result;
        if (empty) {
            ArrayList results = new ArrayList<>();
            Optional secondary = Optional.empty();
            Optional entries = Optional.empty();
            int runningMode = ((DetectorOptions) this.target).runningMode;
            Packet packet = (Packet) packets.get(0);
            int mode = TaskDefaults.mode;
            result = ResultFactory.create(runningMode != 1 ? packet.b() / 1000L : unknownTimestamp, results, secondary, entries);
        } else {
            Optional secondary = Optional.empty();
            // Secondary and entry outputs are parsed only when the options ask for them, from the
            // packets at the indexes held in OutputIndexes; otherwise they stay Optional.empty().
            if (((DetectorOptions) this.target).withSecondary) {
                secondary = Optional.of(PacketGetter.a((Packet) packets.get(OutputIndexes.secondaryIndex), (MessageParser) SecondaryProto.DEFAULT_INSTANCE.dynamicMethod(7, null)));
            }
            Optional entries = Optional.empty();
            if (((DetectorOptions) this.target).withEntries) {
                ArrayList entryProtos = PacketGetter.a((Packet) packets.get(OutputIndexes.entriesIndex), (MessageParser) EntryProto.DEFAULT_INSTANCE.dynamicMethod(7, null));
                entries = Optional.of(new ArrayList<>());
                // One element is added for each parsed entry, so the list's length matches the
                // number of entries in that packet.
                for (EntryProto entryProto : (ArrayList<EntryProto>) entryProtos) {
                    List entryList = (List) entries.get();
                    entryProto.getClass();
                    entryList.add(EntryResult.DEFAULT_INSTANCE);
                }
            }
            ArrayList results = PacketGetter.a((Packet) packets.get(0), (MessageParser) PrimaryProto.DEFAULT_INSTANCE.dynamicMethod(7, null));
            int runningMode = ((DetectorOptions) this.target).runningMode;
            Packet packet = (Packet) packets.get(0);
            int mode = TaskDefaults.mode;
            result = ResultFactory.create(runningMode != 1 ? packet.b() / 1000L : unknownTimestamp, results, secondary, entries);
        }
        return result;
    }

    /**
     * Fetches the view for the adapter position index minus u, attaches it and updates focus. It
     * stores the view in item[0] and returns T0 of the view when r is 0, or S0 otherwise. A
     * removed view is neither attached nor focused, but it is still returned and measured.
     */
    public final int bindAndFocusView(int index, boolean append, Object[] item, boolean disappearingItem) {
        o_2 layout = (o_2) this.target;
        int position = index - layout.u;
        View view = layout.y_3.d(position);
        r0_2 layoutParams = (l_2) view.getLayoutParams();
        layout.q.F(view);
        layout.getClass();
        layoutParams.getClass();
        if (!layoutParams.a.isRemoved()) {
            // Appended views are added with index -1 and the others with 0; disappearingItem is
            // passed through as the third argument.
            if (disappearingItem) {
                if (append) {
                    layout.a(view, -1, true);
                } else {
                    layout.a(view, 0, true);
                }
            } else if (append) {
                layout.a(view, -1, false);
            } else {
                layout.a(view, 0, false);
            }
            // An H of -1 leaves the view's visibility untouched.
            int visibility = layout.H;
            if (visibility != -1) {
                view.setVisibility(visibility);
            }
            m_2 scroller = layout.E;
            if (scroller != null && !scroller.r) {
                int pending = scroller.s;
                if (pending != 0) {
                    o_2 t = scroller.t;
                    int candidate;
                    // The first candidate is one step of S away from B, in the direction of the
                    // pending count. With B at 4, S at 1 and s at 2, the scan starts at position
                    // 5.
                    if (pending > 0) {
                        candidate = t.B + t.S;
                    } else {
                        candidate = t.B - t.S;
                    }
                    View focusTarget = null;
                    // Step through pending moves, selecting each visible focusable child
                    while (scroller.s != 0) {
                        // The scan stops at the first position with no child. Each visible child
                        // that has something focusable, or any visible child when P() is false,
                        // uses up one pending move and becomes the focus target.
                        View child = scroller.b.o.r(candidate);
                        if (child == null) {
                            break;
                        }
                        t.getClass();
                        if (child.getVisibility() == 0 && (!t.P() || child.hasFocusable())) {
                            t.B = candidate;
                            t.C = 0;
                            int remaining = scroller.s;
                            if (remaining > 0) {
                                remaining--;
                            } else {
                                remaining++;
                            }
                            scroller.s = remaining;
                            focusTarget = child;
                        }
                        if (scroller.s > 0) {
                            candidate += t.S;
                            continue;
                        }
                        candidate -= t.S;
                    }
                    // Bit 0x20 of z_3 is set only for the duration of the requestFocus call.
                    if (focusTarget != null && t.P()) {
                        t.z_3 |= 0x20;
                        focusTarget.requestFocus();
                        t.z_3 &= ~0x20;
                    }
                }
            }
            View focused = view.findFocus();
            layout.getClass();
            if (focused != null) {
                ((l_2) view.getLayoutParams()).getClass();
            }
            // When the low two bits of z_3 aren't 1, O0 runs only for position B while C is 0 and
            // there is no scroller. Otherwise, and only while bit 4 is clear: with bit 0x10 clear,
            // O0 runs for B while C is 0. With bit 0x10 set, the first focusable view at or after
            // B becomes the new B, the bit is cleared, and O0 runs.
            int flags = layout.z_3;
            if ((flags & 3) != 1) {
                if (index == layout.B && layout.C == 0 && layout.E == null) {
                    layout.O0();
                }
            } else if ((flags & 4) == 0) {
                if ((flags & 0x10) != 0 || index != layout.B || layout.C != 0) {
                    if ((flags & 0x10) != 0 && index >= layout.B && view.hasFocusable()) {
                        layout.B = index;
                        layout.C = 0;
                        layout.z_3 &= ~0x10;
                        layout.O0();
                    }
                } else {
                    layout.O0();
                }
            }
            layout.e1(view);
        }
        item[0] = view;
        int orientation = layout.r;
        layout.getClass();
        return orientation == 0 ? o_2.T0(view) : o_2.S0(view);
    }

    /**
     * A new session is built from the config's encoders on each call, and the writer is flushed
     * after close so the record doesn't stay in its buffer.
     */
    public final void encode(EventRecord record, BufferedWriter writer) throws IOException {
        EncoderConfig config = (EncoderConfig) this.target;
        JsonWriterSession session = new JsonWriterSession(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls);
        session.add(record);
        session.close();
        session.writer.flush();
    }

    /**
     * Adds the offset u back onto t.b(), mirroring the index minus u used by the per-view methods;
     * with b() at 10 and u at 3 it returns 13.
     */
    public final int getItemCount() {
        return ((o_2) target).t.b() + ((o_2) target).u;
    }

    @Override
    public final String toString() {
        // Only tags 9 and 23 get custom text; every other tag falls back to Object's default.
        switch (kind) {
            case 9:
                return "ContentInfoCompat{" + (ContentInfo) target + "}";
            case 23:
                return ((Field) target).toString();
            default:
                return super.toString();
        }
    }

    public final int getViewStart(int index) {
        o_2 layout = (o_2) this.target;
        View view = layout.r(index - layout.u);
        // Bit 0x40000 of z_3 selects s.b rather than s.d for the start value.
        return (layout.z_3 & 0x40000) != 0 ? layout.s.b(view) : layout.s.d(view);
    }

    /**
     * Measures into the shared static Rect e0 and returns its width when r is 0, or its height
     * otherwise.
     */
    public final int getViewSize(int index) {
        o_2 layout = (o_2) this.target;
        View view = layout.r(index - layout.u);
        Rect bounds = o_2.e0;
        layout.A(view, bounds);
        return layout.r == 0 ? bounds.width() : bounds.height();
    }

    /**
     * Masks the signed int into a long, so the bytes FF FF FF FF read as -1 and are returned as
     * 4294967295.
     */
    public final long readUInt32() {
        return ((ByteBuffer) this.target).getInt() & 0xffffffffL;
    }

    public final void recycleView(int position) {
        o_2 layout = (o_2) this.target;
        View view = layout.r(position - layout.u);
        // When the low two bits of z_3 equal 1 the view goes through A0, with its position taken
        // from a_2; otherwise it goes through v0.
        if ((layout.z_3 & 3) == 1) {
            layout.A0(layout.y_3, layout.a_2.j(view), view);
        } else {
            layout.v0(view, layout.y_3);
        }
    }

    /**
     * Moves the position forward by count without reading anything; Buffer.position throws
     * IllegalArgumentException if the result is negative or beyond the limit.
     */
    public final void skipBytes(int count) {
        ByteBuffer buffer = (ByteBuffer) this.target;
        ((Buffer) buffer).position(buffer.position() + count);
    }

    /**
     * A bool is written as a wire type 0 tag followed by the single byte 1 or 0, which is also its
     * one-byte varint.
     */
    public final void writeBool(int fieldNumber, boolean value) {
        ProtoOutput output = (ProtoOutput) this.target;
        output.writeTag(fieldNumber, 0);
        output.writeByte((byte) (value ? 1 : 0));
    }
}
