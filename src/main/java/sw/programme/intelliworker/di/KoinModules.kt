/*
 * Declares three Koin modules that each register one class as a singleton, built once through its
 * constructor, with constructor parameters resolved from other registered definitions.
 */
package sw.programme.intelliworker.di

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import sw.programme.intelliworker.data.BleRepository
import sw.programme.intelliworker.data.InformationManager
import sw.programme.intelliworker.viewmodel.BleViewModel

val viewModelModule = module {
    singleOf(::BleViewModel)
}

val repositoryModule = module {
    singleOf(::BleRepository)
}

val dataModule = module {
    singleOf(::InformationManager)
}
