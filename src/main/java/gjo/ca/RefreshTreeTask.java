/*
 * Refreshes the message tree's first level by collapsing and then re-expanding row 0.
 */
package gjo.ca;

class RefreshTreeTask implements Runnable {
   private final CaDisplay display;

   RefreshTreeTask(CaDisplay display) {
      this.display = display;
   }

   public void run() {

      display.messageTree.collapseRow(0);
      display.messageTree.expandRow(0);
   }
}
