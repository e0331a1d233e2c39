// Stand-in for the maker's base library (com.cssq.base), which no registry serves: the base activity,
// lazy fragment and view model that the app's screens extend. A screen's binding is made by the
// static bind(View) of the binding class named as its second type argument.
package com.cssq.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

open class BaseViewModel<T> : ViewModel()

@Suppress("UNCHECKED_CAST")
private fun <DB> bind(owner: Any, view: View): DB {
    val type = (owner.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
    return type.getMethod("bind", View::class.java).invoke(null, view) as DB
}

abstract class BaseActivity<VM : BaseViewModel<*>, DB : Any> : AppCompatActivity(), CoroutineScope by MainScope() {
    lateinit var binding: DB

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initDataObserver()
    open fun regEvent() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(getLayoutId(), null)
        setContentView(view)
        binding = bind(this, view)
        initView()
        initDataObserver()
        if (regEvent()) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        if (regEvent()) EventBus.getDefault().unregister(this)
        cancel()
        super.onDestroy()
    }
}

abstract class BaseLazyFragment<VM : BaseViewModel<*>, DB : Any> : Fragment() {
    val TAG: String = javaClass.simpleName
    lateinit var binding: DB
    val mDataBinding: DB get() = binding
    private var loaded = false

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initDataObserver()
    abstract fun lazyLoadData()
    open fun regEvent() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        binding = bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initDataObserver()
        if (regEvent()) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }

    override fun onDestroyView() {
        if (regEvent()) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
