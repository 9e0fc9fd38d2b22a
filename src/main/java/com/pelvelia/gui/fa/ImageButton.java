package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.common.MultiLineToolTipUI;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/**
 *@Description: Custom buttons with actual round form
 */
public class ImageButton  extends JComponent{
	  
	  /**
	   * Button kinds passed to the constructor; only PROTECT gets a drop target, and the CA kinds
	   * keep an empty tip.
	   */
	  public static int PROTECT = 1;
	  public static int UNPROTECT = 2;
	  public static int CA_PROTECT = 3;
	  public static int CA_UNPROTECT = 4;
	
	  private int type = -1;
	  
	  //Default tip message
	  private String tip = "";
	  
	  //Disabled tip messages
	  private String tipPDisabled = "This function is disabled.\n" +
	                                  "Please select files for protection/signing";
	  private String tipUDisabled = "This function is disabled.\n" +
	                                  "Please select a secure file/archive";
	  
	  //Available tip messages
	  private String tipP = "Protect/Sign selected files ---- ";
	  private String tipU = "Unprotect/Verify selected files --- ";
	  
	  private boolean pressed = false;
	  private Image image = null;
	  private Image imageD = null;
	  private Image enabledImage = null;
	  private Image disabledImage = null;
	  private ActionListener actionListener;
	  private MouseMotionListener mmListener = null;
	  private MouseListener mListener = null;
	  /**
	   * The rounded outline serves both for painting and for hit-testing the mouse; setImage sizes
	   * it.
	   */
	  private Dimension size = new Dimension(0, 0);
	  private RoundRectangle2D.Double circle = new RoundRectangle2D.Double(0, 0, 0, 0, 0, 0);
	  private boolean entered = false;
	  private boolean exit = false;
	  private Color activeColor = new Color(64, 179, 107);
	  private Color clickedColor = new Color(76, 76, 76);
	  private Color border = new Color(194, 192, 194);
	  /**
	   * This flag is separate from JComponent's; it starts false, so every button begins disabled.
	   */
	  private boolean enabled = false;
	  private String command = null;
	  private JPanel container = null;
	  private Cursor stopCursor = this.getToolkit().createCustomCursor(IconFactory.getInstance().getImage("Stop16.gif"),new Point(8, 8),"stop_cursor" );
	  
	  private DropTargetListener dtl = null;
	  private DropTarget dropTarget = null;
	  
	  /**
	   * Constructs the components and attaches the drop listener to a protect button. 
	   * The initial status of the buttons will be disabled
	   */
	  public ImageButton(int type){
	    super();
	    this.type = type;
	    // Only protect buttons accept file drops; the DropTarget registers dtl at once.
	    if( type == PROTECT ){
	      tip = tipP;
	      dtl = new ProtectDrop();
	      dropTarget = new DropTarget(this, dtl);
	    } 
	    else if( (this.type == CA_PROTECT ) || (this.type == CA_UNPROTECT) ) {
	    }
	    else {
	      tip = tipU;
	    }
	    // With these masks set, processMouseEvent and processMouseMotionEvent receive events even
	    // when no listener is registered.
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
	    Image defaultCursorImage = IconFactory.getInstance().getImage("Stop16.gif");
	    MultiLineTip mlt =  new MultiLineTip();
	    
	  }
	  
	  /**
	   * The JToolTip should be multi-line
	   * @return JToolTip
	   */
	  public JToolTip createToolTip(){
      // Each tooltip uses MultiLineToolTipUI, for tip texts that hold embedded newlines.
      JToolTip tip = new MultiLineTip();
      tip.setComponent(this);
      return tip;
    }
	  
	  /**
	   * Sets the Tip message for a protect button to a given string
	   * @param  tipP String which holds the tip message
	   */
	  public void setProtectTip(String tipP){
	    this.tipP = tipP;
	    // The tooltip text is applied only while the button is enabled.
	    if(this.isEnabled()){
	      this.setToolTipText(this.tipP);
	      tip = this.tipP;
	    }
	  }
	  
	  /**
     * Sets the Tip message for a unprotect button to a given string
     * @param  tipU String which holds the tip message
	   */
	  public void setUnprotectTip(String tipU){
	    this.tipU = tipU;
	    if(this.isEnabled()){
	      tip = this.tipU;
	    } 
	  }
	  
	  /**
	   * Sets the Tip message for a protect button in which it will 
	   * be disabled to a given string
     * @param  tipPDisabled String which holds the tip message
	   */
	  public void setDisabledProtectTip(String tipPDisabled){
	    this.tipPDisabled = tipPDisabled;
	    System.out.println("Setting disabled");
	    if(!this.isEnabled()){
        tip = this.tipPDisabled;
        this.setToolTipText(tip);
      }
	  }
	  /**
     * Sets the Tip message for a unprotect button in which it will 
     * will be disabled to a given string
     * @param  tipUDisabled String which holds the tip message
     */
    public void setDisabledUnprotectTip(String tipUDisabled){
      this.tipUDisabled = tipUDisabled;
      if(!this.isEnabled()){
        tip = this.tipUDisabled;
      } 
    }
	  
	  /**
	   * Draws the multiline tip
	   */
	  class MultiLineTip extends JToolTip {
      public MultiLineTip() {
          super();
          setUI(new MultiLineToolTipUI());
      }
	  }
	  
	  /**
	   *Sets the image of the button and sizes the button to it
	   *@param image the image
	   */
	  public void setImage(Image image){
	    
	    // Blocks until the image is loaded so getWidth/getHeight below return real sizes rather
	    // than -1.
	    MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 0);
      
      try
      {
        tracker.waitForAll();
      }
      catch (Exception e){}
	    
	    this.image = image;
	    
	    // E.g. a 40x40 image gives a 40x40 outline at (2,2) with 39-pixel arcs, nearly a circle,
	    // inside a fixed 44x44 button.
	    int width = image.getWidth(this);
      int height = image.getHeight(this);
      circle.y = 2;
      circle.x = 2; 
      circle.archeight = height - 1;
      circle.arcwidth  = width - 1;
      circle.height = height;
      circle.width  = width;
      
      // Preferred, minimum and maximum sizes are equal so layouts never stretch the button.
      Dimension dimension = new Dimension(width + 4, height + 4);
      super.setPreferredSize(dimension);
      super.setMinimumSize(dimension);
      super.setMaximumSize(dimension);
	   
	  }

	  /**
	   *Sets the disabled image
	   *@param imageD the disabled image
	   */
	  public void setDisabledImage(Image imageD){
	    
	    // Waits for loading so the disabled image is complete when painted.
	    MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(imageD, 0);
      
      try
      {
        tracker.waitForAll();
      }
      catch (Exception e){}
      
	    this.imageD = imageD;
	    
   }
	  
	  /**
	   *Used to display the correct location of tool tip display
	   *@param MouseEvent event
	   *@return Point point
	   */	
	  public Point getToolTipLocation(MouseEvent event){
	    // Places the tooltip 20 pixels below the pointer.
	    int x = event.getX();
	    int i = event.getY()+20;
	    return new Point( x, i );
	  }
	  
	  /**
	   * Paints the buttons. Depending on whether the button is enabled,
	   * pressed or entered it changes the border color
	   */
	  public void paintComponent(Graphics graphics) {  
      
      Graphics2D g2d = (Graphics2D) graphics; 
      // The saved hints are restored at the end so antialiasing does not carry over to later
      // painting with this Graphics.
      RenderingHints form = g2d.getRenderingHints();
      g2d.setStroke(new BasicStroke(1.0f));
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
      Color color = null;
      // Pressed wins over hover; a disabled button always gets the plain border colour.
      if(pressed && enabled){
        color = clickedColor;
      }
      else if(entered&& enabled){
        color = activeColor;
      }
      else {
        color = border;
      }
      g2d.setColor(color);
      g2d.draw(circle);
      // Clipping cuts the image to the rounded shape; the outline is drawn again afterwards so the
      // image does not cover it.
      g2d.clip(circle);
      if(enabled){    
        if (image != null) g2d.drawImage(image,3,2, this);
      }
      else{
        // A disabled button falls back to the normal image when no disabled image is set.
        if(imageD != null)  g2d.drawImage(imageD, 3,2, this);
        else if(image != null)  g2d.drawImage(image, 3,2, this);
      }
      
      g2d.draw(circle);
      g2d.setRenderingHints(form);
      super.paintComponent(graphics);
    }
	  
	  public void setActionCommand(String command){
	    this.command = command;
	  }
	 
	  /**
	   * Overrides the original method by updating the drop target and events 
	   * @param enabled whether the button is enabled
	   */
	  public void setEnabled(boolean enabled){
      // Painting and mouse handling read this field, not JComponent's enabled state.
      this.enabled = enabled;
      if(enabled){
        this.disableEvents(AWTEvent.ACTION_EVENT_MASK);
        if(dropTarget != null){
          // DropTarget accepts only one listener, so adding dtl while it is still registered
          // throws; the catch absorbs that.
          try{
            dropTarget.addDropTargetListener(dtl);
          }catch(Exception e){}    
        }
      }
      else{
        this.enableEvents(AWTEvent.ACTION_EVENT_MASK);
        if(dropTarget != null){
          // While disabled, drops on the button are not handled.
          dropTarget.removeDropTargetListener(dtl);
        }
      }
      // The repaint is queued on the event thread so border and image reflect the new state.
      SwingUtilities.invokeLater(new RepaintThread(this));
    } 
	  
	  // Accessor methods
	  public boolean isEnabled(){
        return this.enabled;
    }
	  

	  // Event registration methods.
	  public void addActionListener(ActionListener l){
	    // AWTEventMulticaster chains the listeners; adding null leaves the chain unchanged.
	    actionListener = AWTEventMulticaster.add(actionListener, l);
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	  }

	  public void removeActionListener(ActionListener l){
	    actionListener = AWTEventMulticaster.remove(actionListener, l);
	  }

	  // Event processing methods.
	  public void processMouseMotionEvent(MouseEvent mouseEvent){
	    // Hit-tests the rounded outline, not the rectangular bounds, and shows the disabled tip
	    // outside it or while disabled.
	    if(circle.contains(mouseEvent.getX(), mouseEvent.getY()) && this.enabled){
	      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	      setToolTipText(tip);
	    }
	    else{
	      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	      setToolTipText(tip);
	      // Every type other than PROTECT and CA_PROTECT gets the unprotect disabled text.
	      if(type == PROTECT || type == CA_PROTECT){
	        setToolTipText(tipPDisabled);
	      }
        else{
          setToolTipText(tipUDisabled);
          
        }
	    }
	    super.processMouseMotionEvent(mouseEvent);
	  }
	  
	  public void processMouseEvent(MouseEvent mouseEvent){
	    // An action fires only on a release that follows a press while enabled; leaving or
	    // re-entering during a press cancels it.
	    switch (mouseEvent.getID()){
	      case MouseEvent.MOUSE_PRESSED: 
          pressed = true;
          repaint();
          break;
	      case MouseEvent.MOUSE_RELEASED:
	        if (actionListener != null && pressed && enabled){
            actionListener.actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
          }
          if(pressed){
            pressed = false;
            entered = false;
            repaint();
          }
          break;
        case MouseEvent.MOUSE_ENTERED:
          // Returning here skips super.processMouseEvent, so registered mouse listeners do not see
          // this event.
          if(pressed){
            pressed = false;
            entered = false;
            repaint();
            return;
          }
          entered = true;
          repaint();
          break;

        case MouseEvent.MOUSE_EXITED:
          if(pressed){
            pressed = false;
            repaint();
            return;
          }
          entered = false;
          repaint();
          break;
	      case MouseEvent.MOUSE_MOVED:
          if (mListener != null){
            mmListener.mouseMoved(mouseEvent);
          }
          break;
	    }
	    super.processMouseEvent(mouseEvent);
	  }
	  
	  /**
	   * Drop listener which protects the files dropped on the button
	   *
	   */
	  class ProtectDrop implements java.awt.dnd.DropTargetListener {

	    public void dragEnter(DropTargetDragEvent dtde) {
	    }

	    public void dragOver(DropTargetDragEvent dtde) {
	    }

	    public void dropActionChanged(DropTargetDragEvent dtde) {}

	    public void dragExit(DropTargetEvent dte) {
	    }

	    /**
	     * Accepts only file lists; any other flavor or any exception rejects the drop.
	     */
	    public void drop(DropTargetDropEvent dtde) {
        //Check for file support
	      try{
	        if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
	          dtde.acceptDrop(DnDConstants.ACTION_COPY);
	          Transferable transferable = dtde.getTransferable(); 
	          List fileList = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor) ;
	          Iterator it = fileList.iterator(); 
	          Vector v = new Vector();
	          while(it.hasNext()){
	            Object object = it.next();
	            v.add(object);
	          }
	          // The drop is completed before the files are checked, so a refused protect still
	          // counts as a completed drop.
	          dtde.dropComplete(true);
	          File inFile[] = new File[v.size()];
	          v.copyInto(inFile);
	          // Secure files and archives cannot be protected again
	          if(ProActions.isArchive(inFile[0].toString()) || ProActions.isFile(inFile[0].toString())){
	            SwingUtilities.invokeLater(new ProtectWarning());
	            return;
	          }
	          // Protection runs on its own thread, not on the thread delivering the drop.
	          new ProtectThread(inFile).start();
	        }
	        else{
	          dtde.rejectDrop();
	        }
	      }
	      catch(Exception exception){
	        dtde.rejectDrop();
	        exception.printStackTrace();
	      }//end Catch
	    }//end drop    
	  }//end ProtectDrop
	  
	  
	  public static void main(String[] args) {
	    
	  }
}
