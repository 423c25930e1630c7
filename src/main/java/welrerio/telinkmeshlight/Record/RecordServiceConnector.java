/*
 * Binds to RecordService and forwards its spectrum callbacks to a RecordListener as color, scale
 * and level, dropping the waveform bytes. bind() reuses one connection object; when the service
 * connects, the callback is registered and, if a model is set, its index selects the service mode
 * and the scale. Its brightness and values set gain and colors. setModel therefore has to precede
 * bind() to take effect. unbind() releases the binding and detaches the callback.
 */
package welrerio.telinkmeshlight.Record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import welrerio.telinkmeshlight.data.model.ParamSet;

public class RecordServiceConnector
{

  private final Context context;
  private RecordListener listener;
  private ParamSet model;
  private boolean bound;

  private ServiceConnection connection = null;
  private RecordService.RecordBinder service = null;
  /**
   * Stays 0.2 until a connected model with index 0 or 3 sets it to 0.
   */
  private float scale = 0.2f;

  private final RecordService.SpectrumCallback serviceListener = new RecordService.SpectrumCallback()
  {
    @Override
    public void onSpectrum(int color, float level, byte[] waves)
    {
      // Reads scale at call time, so a change made on connection applies to the next callback.
      if (listener != null) listener.onLevel(color, scale, level);
    }
  };

  public RecordServiceConnector(Context context)
  {
    this.context = context;
  }

  public void unbind()
  {
    if (connection != null)
    {
      context.unbindService(connection);
      connection = null;
    }
    if (service != null)
    {
      // Detaching the callback stops further level events even if the service keeps running.
      service.setCallback(null);
      service = null;
    }
    bound = false;
  }

  public ParamSet getModel()
  {
    return model;
  }

  public boolean isBound()
  {
    return bound;
  }

  public void bind()
  {
    Intent intent = new Intent(context, RecordService.class);
    if (connection == null) connection = new RecordConnection();
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    // Set as soon as bindService is called, before the service has actually connected.
    bound = true;
  }

  public void setListener(RecordListener listener)
  {
    this.listener = listener;
  }

  public void setModel(ParamSet model)
  {
    this.model = model;
  }

  public interface RecordListener
  {
    void onLevel(int color, float scale, float power);
  }

  class RecordConnection implements ServiceConnection
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      if (service == null) return;
      RecordServiceConnector.this.service = (RecordService.RecordBinder) service;
      if (serviceListener != null)
      {
        RecordServiceConnector.this.service.setCallback(serviceListener);
        if (model != null)
        {
          // Index 0 gives mode 10 and scale 0, 1 gives mode 10 and 0.2, 2 gives mode 5 and 0.2, 3
          // gives mode 2 and 0; any other index leaves mode and scale as they were but still sets
          // gain and colors.
          switch (model.getIndex())
          {
            case 0:
              RecordServiceConnector.this.service.setMode(10);
              scale = 0.0f;
              break;
            case 1:
              RecordServiceConnector.this.service.setMode(10);
              scale = 0.2f;
              break;
            case 2:
              RecordServiceConnector.this.service.setMode(5);
              scale = 0.2f;
              break;
            case 3:
              RecordServiceConnector.this.service.setMode(2);
              scale = 0.0f;
              break;
          }
          RecordServiceConnector.this.service.setGain(model.getBrightness());
          RecordServiceConnector.this.service.setColors(model.getValues());
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
  }
}
