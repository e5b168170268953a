package com.dorlatro.calculacusto;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named by MainActivity.verificaMensagem, which nothing calls: an empty screen, so the app builds.
 */
public class ActConhecaCustoVendas extends AppCompatActivity {
}
