package ZallaTia.Controls.Calendar.Listeners;

/**
 * Dodanie zdarzenia w wybranym dniu kalendarza.
 */
public interface OnNewEvent
{
    void createEvent();
}
