/*
 * Shows a message on the fragment's activity when run. Every kind, 0 to 3 and any other, shows the
 * same string resource, so the kind passed in does not change the result.
 */
package app.weather.ui;

public final class MessageTask implements Runnable
{
    public final int kind;
    public final WeatherPageFragment presenter;

    public MessageTask(WeatherPageFragment presenter, int kind)
    {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                presenter.activity.showMessage(2131886281);
                return;
            case 1:
                presenter.activity.showMessage(2131886281);
                return;
            case 2:
                presenter.activity.showMessage(2131886281);
                return;
            case 3:
                presenter.activity.showMessage(2131886281);
                return;
            default:
                presenter.activity.showMessage(2131886281);
                return;
        }
    }
}
