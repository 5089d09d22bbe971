/*
 * Runs the app without a device under Robolectric from a plain main method, drives it with
 * scripted steps, and prints what the final screen shows. main passes the step arguments through a
 * system property, runs the nested Launch class with JUnitCore, and exits with 0 or 1 according to
 * the result. Launch keeps a stack of activity controllers. launch starts MainActivity, then
 * applies each step through tap, type or back. After each step, settle runs the main looper,
 * pushes newly started app activities and pops finished ones. report then reads the top activity
 * and any showing dialog, prints texts and menu titles, and saves a screenshot.
 */
package com.telririx.xlsx.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telririx.xlsx.activity.MainActivity;
import com.telririx.xlsxlib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 应用的启动：在 Robolectric 里像桌面启动器一样启动 MainActivity（全新安装），报告界面。不是测试，不做断言。
 * <p>
 * 启动前若设置了系统属性 baseUrl（-DbaseUrl=http://.../），用 SharedUtils.setBaseUrl 指向它（后端替代品）。
 * 新建按钮要的存储权限按“用户已允许”处理。
 * <p>
 * 参数是依次执行的步骤，每步之后让主线程空闲（含 1 秒的延时消息）：
 * <ul>
 * <li>{@code tap:文本} 点击显示该文本（或该内容描述，如“新建表格”“更多”）的第一个视图，先找弹窗，再找界面，
 * 最后找菜单项（如“搜索”“文件夹”）；</li>
 * <li>{@code type:文本} 在有焦点的（否则第一个）输入框中输入文本；</li>
 * <li>{@code back} 返回键（弹窗显示时作用于弹窗）。</li>
 * </ul>
 * 被打开的本应用界面随之启动（返回时关闭）；打开的外部界面（浏览器、分享）只打印其 Intent。
 * 最后打印当前界面（及显示中的弹窗）上所有可见的文字，并把当前界面的 decor view（有弹窗时叠上弹窗窗口）
 * 画成 PNG 写到 target/start.png：画图靠 Robolectric 的 NATIVE 图形模式
 * （{@link GraphicsMode.Mode#NATIVE}）。
 * <p>
 * 例：{@code StartApp tap:同意 tap:搜索 type:小明 tap:登录}
 */
public class StartApp {

    public static void main(String[] args) {
        // Only supplies a default, so a value given with -D on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Robolectric 在自己的类加载器里运行 Launch，步骤经系统属性传过去
        System.setProperty("start.steps", String.join("\n", args));
        // JUnitCore sees the RunWith annotation and runs Launch under RobolectricTestRunner; each
        // failure's stack trace is printed below.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("启动失败: " + failure.getTrace());
        }
        // Exit code 0 only when the single test method passed; System.exit also ends any threads
        // the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public static class Launch {

        /**
         * The head of the deque is the current screen; push, peek and pop all work on that end.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String baseUrl = System.getProperty("baseUrl");
            if (baseUrl != null && !baseUrl.isEmpty()) {
                // Set before MainActivity is built, so the first screen already reads the new
                // value.
                SharedUtils.setBaseUrl(app, baseUrl);
            }
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MainActivity.class);
            stack.push(Robolectric.buildActivity(MainActivity.class, launcher).setup());
            settle();

            String steps = System.getProperty("start.steps", "");
            // The empty case is guarded because "".split("\n") yields one empty string, which
            // would be reported as an unknown step.
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
                // An empty stack means every screen has finished, so the remaining steps are
                // skipped.
                if (stack.isEmpty()) {
                    break;
                }
                System.out.println("> " + step);
                // The count is taken before the step and compared after settle, so only a toast
                // raised by this step is printed.
                int toasts = ShadowToast.shownToastCount();
                if (step.startsWith("tap:")) {
                    tap(step.substring(4));
                } else if (step.startsWith("type:")) {
                    type(step.substring(5));
                } else if (step.equals("back")) {
                    Dialog dialog = dialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                } else {
                    System.out.println("  未知步骤（tap:文本 / type:文本 / back）");
                }
                settle();
                if (ShadowToast.shownToastCount() > toasts) {
                    System.out.println("  提示: " + ShadowToast.getTextOfLatestToast());
                }
            }
            report();
        }

        private Activity top() {
            // Assumes the stack is not empty; launch and report check that before calling it.
            return stack.peek().get();
        }

        private Dialog dialog() {
            // Only the most recent dialog is considered; once it is dismissed this returns null
            // even if an older dialog still shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        /** 主线程空闲；跟随打开的界面，关闭已结束的界面 */
        private void settle() {
            // Up to five rounds, each advancing the clock by one second and then handling started
            // and finished screens. A screen that finishes itself after a delayed post is popped
            // in a later round, and the loop stops early once a round changes nothing.
            for (int round = 0; round < 5; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                boolean changed = false;
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    Class<? extends Activity> cls = appActivity(next);
                    if (cls == null) {
                        // Intents that map to no activity class here, such as a browser or share
                        // chooser, are only printed and never pushed.
                        System.out.println("  打开外部: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
                        continue;
                    }
                    System.out.println("  打开: " + cls.getSimpleName() + (next.getExtras() != null ? " " + next.getExtras() : ""));
                    // The current screen is paused and stopped before the new one is set up, as
                    // when leaving it on a device.
                    stack.peek().pause().stop();
                    try {
                        stack.push(Robolectric.buildActivity(cls, next).setup());
                    } catch (RuntimeException e) {
                        System.out.println("  无法启动 " + cls.getSimpleName() + ": " + e);
                        // If setup throws, nothing was pushed, so the previous screen is brought
                        // back to the resumed state and the stack stays consistent.
                        stack.peek().restart().resume();
                    }
                    changed = true;
                }
                // Pops a chain of finishing screens in one pass, resuming each one below in turn.
                while (!stack.isEmpty() && top().isFinishing()) {
                    System.out.println("  关闭: " + top().getClass().getSimpleName());
                    stack.pop().pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.peek().restart().resume();
                    }
                    changed = true;
                }
                if (!changed || stack.isEmpty()) {
                    break;
                }
            }
        }

        @SuppressWarnings("unchecked")
        private Class<? extends Activity> appActivity(Intent intent) {
            // An intent with no explicit component is treated as external.
            if (intent.getComponent() == null) {
                return null;
            }
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // A class that is not an Activity, or one that cannot be loaded, both give null
                // and are handled as external.
                return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        private void tap(String text) {
            Dialog dialog = dialog();
            // While a dialog shows, only the dialog is searched; the screen and menu behind it are
            // skipped even when the dialog has no match.
            View view = dialog != null ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view == null && dialog == null) {
                view = find(top().getWindow().getDecorView(), text);
            }
            if (view != null) {
                // Clicks the nearest clickable ancestor, so a label inside a clickable row
                // triggers the row.
                clickable(view).performClick();
                return;
            }
            if (dialog == null) {
                // The options menu is built fresh into a RoboMenu through onCreateOptionsMenu, and
                // the first item whose trimmed title matches is passed to onOptionsItemSelected.
                RoboMenu menu = new RoboMenu(top());
                top().onCreateOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (text.equals(String.valueOf(item.getTitle()).trim())) {
                        top().onOptionsItemSelected(item);
                        return;
                    }
                }
            }
            System.out.println("  没有找到: " + text);
        }

        /** 视图本身或其可点击的上级，没有则为 null */
        private View clickable(View view) {
            // Climbs parents until one is clickable; the top of a view tree has a non-View parent,
            // which ends the climb with null.
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }

        /** 第一个显示该文字或该内容描述、可以点击的可见视图 */
        private View find(View view, String text) {
            // isShown requires the view and all its ancestors to be visible, so a hidden subtree
            // is skipped entirely.
            if (!view.isShown()) {
                return null;
            }
            // Text is compared after trimming, the content description exactly. Children are
            // visited in order after their parent, so the first match in that order is returned.
            if ((view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                    || text.equals(String.valueOf(view.getContentDescription()))) && clickable(view) != null) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void type(String text) {
            Dialog dialog = dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            View focus = root.findFocus();
            List<EditText> edits = new ArrayList<>();
            collectEdits(root, edits);
            // The focused EditText wins; otherwise the first shown one in tree order is used.
            EditText edit = focus instanceof EditText ? (EditText) focus : edits.isEmpty() ? null : edits.get(0);
            if (edit == null) {
                System.out.println("  没有输入框");
                return;
            }
            edit.setText(text);
        }

        private void collectEdits(View view, List<EditText> edits) {
            // The search does not go inside an EditText, and hidden subtrees are skipped.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof EditText) {
                edits.add((EditText) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectEdits(((ViewGroup) view).getChildAt(i), edits);
                }
            }
        }

        private void report() throws Exception {
            // Every screen has finished, so there is nothing to print or draw.
            if (stack.isEmpty()) {
                System.out.println("== 应用已关闭 ==");
                return;
            }
            Activity activity = top();
            System.out.println("== 界面: " + activity.getClass().getSimpleName() + " ==");
            printTexts(activity.getWindow().getDecorView(), "");
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                // Only items visible after onCreateOptionsMenu are listed.
                if (menu.getItem(i).isVisible()) {
                    items.append(" [").append(String.valueOf(menu.getItem(i).getTitle()).trim()).append("]");
                }
            }
            if (items.length() > 0) {
                System.out.println("菜单:" + items);
            }
            Dialog dialog = dialog();
            if (dialog != null) {
                System.out.println("== 弹窗 ==");
                printTexts(dialog.getWindow().getDecorView(), "");
            }
            screenshot(activity, dialog);
        }

        private void printTexts(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof EditText) {
                EditText edit = (EditText) view;
                // An empty field prints its hint in parentheses; a field with no hint prints the
                // word null.
                System.out.println(indent + "[输入框] " + (edit.length() > 0 ? edit.getText() : "（" + edit.getHint() + "）"));
            } else if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println(indent + text.toString().trim());
                }
            } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
                System.out.println(indent + "(" + view.getContentDescription() + ")");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // The indent is passed on unchanged, so the output is flat.
                    printTexts(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private void screenshot(Activity activity, Dialog dialog) throws Exception {
            View decor = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; Bitmap.createBitmap throws if
            // either size is 0.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                // A half-transparent black layer over the drawn screen.
                canvas.drawColor(0x80000000);//弹窗背后的暗色
                int gravity = dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
                // With bottom gravity the dialog sits at the bitmap's lower edge; otherwise it is
                // centred. For a 1920-pixel-tall bitmap and a 600-pixel dialog, top is 1320 at the
                // bottom and 660 when centred.
                float top = gravity == Gravity.BOTTOM ? bitmap.getHeight() - window.getHeight()
                        : (bitmap.getHeight() - window.getHeight()) / 2f;
                canvas.save();
                // Horizontally the dialog is always centred, whatever its gravity.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, top);
                window.draw(canvas);
                canvas.restore();
            }
            // The relative path resolves against the working directory; if no target directory
            // exists there, FileOutputStream throws.
            File out = new File("target/start.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("截图: " + out.getAbsolutePath());
        }
    }
}
