/*
 * Listens for connectivity-change broadcasts, and when internet is back and SincronizacaoDiaria
 * reports pending offline work, relaunches Main with extras requesting a general sync.
 */
package com.elvoro.epontoserede.HTTP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elvoro.epontoserede.Main;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;

public class NetworkReceiver extends BroadcastReceiver
{
	private static final String LOGTAG = "NetworkReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{

		// Any other broadcast action is ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			if(DetectConnection.checkInternetConnection(context))
			{
				SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(context);

				// A connection alone is not enough; the relaunch happens only when offline data is
				// waiting.
				if (sincronizacao.isSincronizarOffLine())
				{
					Bundle bundle = new Bundle();
					bundle.putString("sincronizar_dados", "S");
					bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Geral.toString());

					Intent intentMain = new Intent(context, Main.class);
					// A receiver's context is not an Activity, so starting one needs
					// FLAG_ACTIVITY_NEW_TASK.
					intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentMain.putExtras(bundle);
					context.startActivity(intentMain);
				}
			}
		}
	}
}
