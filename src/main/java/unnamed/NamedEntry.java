package unnamed;

public final class NamedEntry extends ListEntry {

   /**
    * Constructor.
    *
    * @param label The label of the entry.
    */
   public NamedEntry(final String label, final int stateRef, final int action) {
      super(label,stateRef,action);
   }

   /**
    * @return The label of the entry.
    */
   public final String getLabel() {
      return label;
   }
}
