package com.ericsson.clitool.help;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import no.dravivio.common.FileUtil;

/**
 * All writes go to rollOutStream, a second stream on the same file. Once it reaches maxSize, the
 * file is copied to name.1 after older backups shift up to at most name.5, and it is then
 * truncated.
 */
public class CLIScriptOutputStream extends FileOutputStream {
    // max size of the output file before rolling over
    private long maxSize = 1 * 1024 * 1024; // units in bytes, 1M

    // set default max backup index to 5
    private int maxBackupIndex = 5;

    // current backup file index.
    // e.g. If maxBackupIndex is 5, the current backup index will be in 1,2,3,4,5
    private int currentRollIndex = 0;

    private FileOutputStream rollOutStream;

    private String fileName;

    private String fileSaveDir;

    public CLIScriptOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
        fileName = file.getName();
        fileSaveDir = file.getParentFile().getPath();
        rollOutStream = new FileOutputStream(file, append);
    }

    /**
     * @see java.io.FileOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // The size is checked before writing, so the file can pass maxSize by one write. At
        // 1,048,000 bytes, a 10,000-byte write still goes in, and the rollover happens on the next
        // write.
        rolloverChecking(rollOutStream);
        rollOutStream.write(b);
    }

    /**
     * @see java.io.FileOutputStream#write(byte[])
     */
    @Override
    public void write(byte[] data) throws IOException {
        rolloverChecking(rollOutStream);
        rollOutStream.write(data);
    }

    /**
     * @see java.io.FileOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] data, int off, int len) throws IOException {
        rolloverChecking(rollOutStream);
        rollOutStream.write(data, off, len);
    }

    /**
     * @see java.io.FileOutputStream#close()
     */
    @Override
    public void close() throws IOException {
        rollOutStream.close();
        super.close();
    }

    /**
     * Checks whether the output file has reached the max size. If so, the stream is closed, the backup files are
     * rotated and a new output stream is opened on the truncated file.
     * 
     * @param out the current output stream
     */
    private void rolloverChecking(FileOutputStream out) throws IOException {
        if (out != null) {
            if (out.getChannel().size() >= maxSize && (currentRollIndex <= maxBackupIndex)) {
                // Perform roll over
                out.flush();
                out.close();
                out.getChannel().close();

                updateCurrentRollIndex();
                updateBackupFiles();

                // The file is truncated only after updateBackupFiles has copied it to name.1.
                // Swapping these steps would lose the logged content.
                rollOutStream = new FileOutputStream(new File(fileSaveDir, fileName), false);
            }
        }
    }

    /**
     * Update current roll index.
     * <p>
     * Skips backup files that are already full, up to maxBackupIndex.
     * 
     */
    private void updateCurrentRollIndex() {
        // The index stops at maxBackupIndex. Full backups are skipped: with name.1 and name.2
        // full, the index moves from 0 to 3. Recursion depth is at most maxBackupIndex.
        if (currentRollIndex < maxBackupIndex) {
            ++currentRollIndex;
        }

        // get current roll file
        StringBuilder sb = new StringBuilder(fileName);
        sb.append(".");
        sb.append(currentRollIndex);
        File rollFile = new File(fileSaveDir + "/" + sb.toString());
        if (rollFile.exists() && rollFile.length() >= maxSize && (currentRollIndex < maxBackupIndex)) {
            updateCurrentRollIndex();
        }
    }

    private void updateBackupFiles() throws IOException {
        // delete the last backup file and shift the others up by one index.
        File lastBackupFile = new File(fileSaveDir, fileName + "." + currentRollIndex);
        if (lastBackupFile.exists()) {
            lastBackupFile.delete();
        }

        for (int i = currentRollIndex; i > 1; i--) {
            File file = new File(fileSaveDir, fileName + "." + (i - 1));
            // renameTo returns false when the source is missing; that result is ignored, so gaps
            // in the backup numbers are skipped.
            file.renameTo(new File(fileSaveDir, fileName + "." + i));
        }

        // copy log to the first backup file.
        File logFile = new File(fileSaveDir, fileName);
        File firstBackupFile = new File(fileSaveDir, fileName + "." + 1);
        firstBackupFile.createNewFile();
        FileUtil.copyFile(logFile, firstBackupFile);
    }
}
