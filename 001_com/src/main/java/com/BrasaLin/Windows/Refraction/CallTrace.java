package com.BrasaLin.Windows.Refraction;

/**
 * The trace of the running call, which SaveTableDialog and FillColumnDialog ask
 * for when they start a job; they do not use the answer. (The project selector
 * that the import and geometry dialogs build from this class comes with them.)
 */
public class CallTrace
 {
  /* the running call */
  public static final Frames current = new Frames();

  public static class Frames
   {
    /* the frames of the running call: none are kept */
    public String[] frames()
     {
      return new String[0];
     }
   }
 }
