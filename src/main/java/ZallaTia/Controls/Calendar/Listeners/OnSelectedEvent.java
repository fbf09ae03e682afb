package ZallaTia.Controls.Calendar.Listeners;

/**
 * Wybrano zdarzenie kalendarza (wiersz jest w wybranych pozycjach kalendarza).
 */
public interface OnSelectedEvent
{
    void selectedEvent() throws Exception;
}
