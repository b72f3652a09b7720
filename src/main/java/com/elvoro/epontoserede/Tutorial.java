/*
 * Shows the tutorial layout and wires its back button to navigate up to the parent activity.
 */
package com.elvoro.epontoserede;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;

public class Tutorial extends BaseActivity {

    private Button mBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        //ativar o botão voltar
        mBackButton = (Button) findViewById(R.id.button_voltar);
        // Uses up-navigation to the declared parent, not a plain finish.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(Tutorial.this);
            }
        });
    }
}
