/*
 * The application class: keeps the application context for the classes that are not handed one
 * (BleRepository, BluetoothUtils, BleViewModel) and starts Koin with the app's modules.
 */
package sw.programme.intelliworker

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import sw.programme.intelliworker.di.dataModule
import sw.programme.intelliworker.di.repositoryModule
import sw.programme.intelliworker.di.viewModelModule

class WorkerApplication : Application() {

    init {
        instance = this
    }

    companion object {
        private var instance: WorkerApplication? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@WorkerApplication)
            modules(viewModelModule, repositoryModule, dataModule)
        }
    }
}
