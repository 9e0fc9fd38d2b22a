package com.pelvelia.gui.fa;

import java.io.File;
import java.util.EventObject;

/**
 * The progress of one protect run, passed from ZipArchive and
 * SingleFileArchiveHandler to the Archiver.  An event whose source is
 * an exception reports a file that could not be protected.
 */
public class ArchiveEvent extends EventObject {

  private String message = null;
  private File archiveFile = null;
  private File currentFile = null;
  private boolean finished = false;
  private int processed = 0;

  public ArchiveEvent(Object source, String message, File archiveFile,
                      File currentFile, boolean finished, int total, int processed) {
    super(source);
    this.message = message;
    this.archiveFile = archiveFile;
    this.currentFile = currentFile;
    this.finished = finished;
    this.processed = processed;
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean isException() {
    return getSource() instanceof Exception;
  }

  public String getMessage() {
    return message;
  }

  public File getArchiveFile() {
    return archiveFile;
  }

  public int getNumberProcessed() {
    return processed;
  }

  // shown in the Protection Log list
  public String toString() {
    if (currentFile == null) return message;
    return currentFile + " : " + message;
  }
}
