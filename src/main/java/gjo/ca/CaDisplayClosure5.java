package gjo.ca;

class CaDisplayClosure5 implements Runnable {
   private final CaDisplay display;

   CaDisplayClosure5(CaDisplay display) {
      this.display = display;
   }

   public void run() {

      display.messageTree.collapseRow(0);
      display.messageTree.expandRow(0);
   }
}
