/*
 * Hosts a GameView in a dialog and steers its player by tilting the device. initViews registers an
 * accelerometer listener at the fastest rate, and dismiss unregisters it. Each reading whose x
 * acceleration goes beyond ±1 moves the player one step, so a steady tilt moves it once per sensor
 * event.
 */
package com.caldevio.kada.coin.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.game.GameView;
import com.caldevio.kada.main.ui.dialog.BaseDialog;

public class GameDialog extends BaseDialog {

    private GameView gameView;

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private float accelX;
    private float accelY;
    private float accelZ;

    int amount;

    public GameDialog(Context context, int amount) {
        super(context, R.style.popup_dialog);
        this.amount = amount;
    }

    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
            // Readings between −1 and 1 are a dead zone. For example, x = 2.5 moves the player
            // left, −3 moves it right and 0.4 leaves it still.
            if (accelX > 1) {
                gameView.movePlayerLeft();
            }
            if (accelX < -1) {
                gameView.movePlayerRight();
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_dialog);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        initViews();
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        gameView = (GameView) findViewById(R.id.gameview);
        // Puts the game surface above the dialog window so it is drawn on top.
        gameView.setZOrderOnTop(true);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_FASTEST delivers events as fast as the hardware allows, and each event is
        // one movement step.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void setEffect(Effectstype effect) {

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Unregistering first stops sensor events from reaching the GameView once the dialog is
        // gone.
        sensorManager.unregisterListener(sensorListener);
        super.dismiss();
    }
}
