/*
 * Moves image folders from shared external storage into the app's own external files folder. Each
 * migrate method checks that its source is a listable directory and starts a MigrationTask on the
 * thread pool. The task copies the tree with copyRecursively and checks it with isCopied. On the
 * main thread it then deletes the source through FileLogger.deleteRecursive, but only if every
 * file matched. Copy failures are printed rather than thrown, so the length check is what guards
 * the deletion.
 */
package app.device;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileMigration {
    public static String customImagesDir = (Environment.getExternalStorageDirectory() + File.separator + "IRI" + File.separator + "Custom" + File.separator);
    public static String migrationDoneKey = "IS_MIGRATION_DONE";
    /**
     * Resolved once at class initialisation, so StorageManager must be usable before this class is
     * first touched.
     */
    public static String proactiveImagesDir = (StorageManager.getInstance().getExternalStorageBase() + "Proactive" + File.separator);
    private String newItemImagesDir;

    public FileMigration() {
        this.newItemImagesDir = (Environment.getExternalStorageDirectory().toString() + File.separator + "IRI" + File.separator + "NewItem" + File.separator);
    }

    /**
     * Copies one file's bytes, and an existing target is truncated by FileOutputStream and
     * overwritten. Transfer errors are printed and swallowed, while an IOException from creating
     * the target or closing a channel is rethrown unchecked.
     */
    public static void copyFile(File source, File target) {
        try {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            if (!target.exists()) {
                target.createNewFile();
            }
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                inputChannel = new FileInputStream(source).getChannel();
                outputChannel = new FileOutputStream(target).getChannel();
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Mirrors sourcePath under targetDir using its last name element. Example: ".../IRI/Custom/"
     * with child a.jpg and target "<ext>/IRI/" writes "<ext>/IRI/Custom/a.jpg". Empty directories
     * produce nothing at the target, and an unreadable directory makes list() null, whose
     * exception is caught and printed.
     */
    public static void copyRecursively(String sourcePath, String targetDir) {
        try {
            File source = new File(sourcePath);
            File target = new File(targetDir, source.getName());
            if (source.isDirectory()) {
                for (String child : source.list()) {
                    copyRecursively(new File(source, child).getPath(), target.getPath());
                }
                return;
            }
            copyFile(source, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void migrateCustomImages(Context context) {
        try {
            File file = new File(customImagesDir);
            // listFiles() is null when the path is not a directory or cannot be read, so such
            // sources start no task.
            if (file.exists() && file.listFiles() != null) {
                // THREAD_POOL_EXECUTOR lets the migrations run in parallel instead of queuing on
                // the serial executor that execute() uses.
                new MigrationTask(context, customImagesDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void migrateNewItemImages(Context context) {
        try {
            File file = new File(this.newItemImagesDir);
            if (file.exists() && file.listFiles() != null) {
                new MigrationTask(context, this.newItemImagesDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void migrateProactiveImages(Context context) {
        try {
            File file = new File(proactiveImagesDir);
            if (file.exists() && file.listFiles() != null) {
                new MigrationTask(context, proactiveImagesDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the checked
        // exception; the declared return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Non-static, so it holds the outer FileMigration; copied is set in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    private class MigrationTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final String sourceDir;
        private boolean copied;

        public MigrationTask(Context context, String sourceDir) {
            this.context = context;
            this.sourceDir = sourceDir;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String targetDir = this.context.getExternalFilesDir((String) null) + "/IRI/" + File.separator;
                FileMigration.copyRecursively(this.sourceDir, targetDir);
                File source = new File(this.sourceDir);
                // Checks the same target path that copyRecursively wrote; an exception before this
                // line leaves copied false, so nothing is deleted.
                this.copied = isCopied(source, new File(targetDir, source.getName()));
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Deletion runs only when every source file was found copied with the same length;
            // deleteRecursive acts only on paths containing IRI.
            if (!this.copied) {
                return;
            }
            LogUtil.logAppMessage(this.context, "", "Migration", "Deleting old image files", ILogManager.LogCategory.INFO);
            try {
                new FileLogger().deleteRecursive(this.sourceDir);
            } catch (Exception e) {
                LogUtil.logAppMessage(this.context, "", "Migration", "Exception during delete old image files" + e.getMessage(), ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            }
        }

        /**
         * A directory matches when every child matches, and an empty one matches trivially; a file
         * matches when the target is a regular file of equal length, without comparing contents.
         */
        private boolean isCopied(File src, File dst) {
            if (src.isDirectory()) {
                String[] children = src.list();
                if (children == null) {
                    return false;
                }
                for (String child : children) {
                    if (!isCopied(new File(src, child), new File(dst, child))) {
                        return false;
                    }
                }
                return true;
            }
            return dst.isFile() && dst.length() == src.length();
        }
    }
}
