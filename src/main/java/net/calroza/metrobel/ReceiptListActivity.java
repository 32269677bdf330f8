/*
 * Shows the receipt list and a banner for the current cancellation request, with the temporary
 * receipt, when one exists, placed first in the list. onResume registers the activity with
 * NotificationCenter for five event names. It then sends whichever cancellation request came in
 * the launching Intent; when none came, it starts data refreshes and, if connected, resends
 * pending requests. After that it redraws the list and schedules the image-expiry handler, and
 * onPause undoes both. Event callbacks post their redraws through runOnUiThread. onStart can open
 * a receipt detail screen straight away when Intent flags ask for it or when the activity comes
 * back from the background.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.adapter.ReceiptsListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CancellationMessageEventListener;
import net.calroza.metrobel.events.CancellationOkEventListener;
import net.calroza.metrobel.events.CancellationPendingEventListener;
import net.calroza.metrobel.events.CheckoutCancellationMessageEventListener;
import net.calroza.metrobel.events.CheckoutCancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationOkEventListener;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.NotEnoughBalanceErrorData;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CheckoutCancellationRequestService;
import net.calroza.metrobel.service.CheckoutExpressCancellationRequestService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CheckoutExpressCancellationRequestServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.QrCodeTitsa;
import net.calroza.metrobel.utils.StringUtils;
import net.calroza.metrobel.utils.VerificationCodeTitsaUtils;

/**
 * Implements the event listener interfaces so NotificationCenter can call back into it;
 * onItemClick serves both this screen's receipt list and the inherited options menu list.
 */
public class ReceiptListActivity extends MetrobelActivity implements DataSetChangeEventListener, CancellationMessageEventListener, CancellationPendingEventListener, AdapterView.OnItemClickListener, CancellationOkEventListener, CheckoutCancellationOkEventListener, CheckoutCancellationMessageEventListener, CheckoutExpressCancellationOkEventListener {

	private static final String TAG = "ReceiptListActivity";
	
	/**
	 * Intent key under which loadReceiptDetail passes the receipt's adapter position as an int,
	 * not the Receipt itself, so detail screens rely on the list order built in updateViewReceipt.
	 */
	public static final String EXTRA_RECEIPT = "net.calroza.metrobel.RECEIPT";
	public static final String EXTRA_SHOW_TEMP_RECEIPT = "net.calroza.metrobel.SHOW_TEMP_RECEIPT";
	/**
	 * Added to the mobile cancellation time in getAntifraudExpirationDate: 2 * 60 * 1000 = 120000
	 * ms, so a request made at time T expires at T + 120000.
	 */
	private static final int ANTIFRAUD_IMAGE_EXPIRATION_MINUTES = 2;

    /**
     * Base64 bitmap decoded by DrawableUtils.getBitmap and shown in titsaPendingImage by
     * internalUpdateViewPendingTitsa.
     */
    private static final String TITSA_PENDING_IMAGE_1 = 
    		"iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAKbUlEQVR42u2dW2wWRRSAW+VqJEaJ8cXEGB980fhkIgqyu78iXtCgkUgMERJEKrQFSoGWUm5toUChxWDUKrGQaDQxkQRKL9CWtn+vAjYgBkWD19A0hhBCCCFkndN2cTud2Z05c3b7F3mYpN2dnZ399uyZM+ecmT/Ndd202yX6olzxcO/b0oK9VvWaLUl7+8o669rSw7YLxaSvKv3VbU/lXikJmq+XXTMAWAU0NWQT0CiJxkqmCejiVrtSFXAqSbKR6ogb9AfdibQsDUmmBk0FeMRBh0EuabUr/JDDQJd3Jh40BUwpwULQqpXjAl3W4UzV0ctwftUR60qqSbEQdFTWgw5o71zmYT3IXtnW5rynCyFKuGjQFKZaGOjt7c7spUjQOXXWdfY1TIlKgo3t6LhBy+qxz/8yDzkItKiuyqCpC5lswhLn5COori640QJZCDqOCYgqOFm9XZ3Oo9m19g1dyHHDHfWgoQ028C2ihkwN19+utvkFpTTp5OQdtf5RBVPa5mQAmKIW++uNx+xjpmrA62Npm50Lkh32wF57MAFaXmvdgLEA+r+y3roWhfSKWKJA8zZuGBiAscz3qZvoZr6f7CVm6+p8HX1OofMDQYfBNhm0sG2Z9s8U8ODE6DLGLExJ0PDFmMwuowDsFVA9sYLWGbx0QDPd2WcizZua7VoKwLKXxdSgO+KgZQ+lCppBqivvcu7HQvbOFzTavy4PGBOwKgfKiroIJFpXfbBOXJcNnv7Cn9/dnZgQdE8dP4muuba2wfqTld/XN9mnNjfb35Ym7TXs7xMy0Kzu32jQWNh8Jyq6EpNE9bYm7UJ/0QWpe95kLgBljcB0hZLJhIS9jG+MHf+mUg22MgUo2TlTS0R14gLOKWoz0Dgu6O8Qk9YNpqB1zlH5aWKbgptMsf2gi1vtTzBAonoJIzX1jgS0HzYGNFZtUEBOibwODGxTidY9rmOBxA32lgJt6i1MmUwlXV3tgQ6DbXLc1N5WeV6YlIjMu8Im+0dsjJHU70wJOkxvU0CWPR/4M0Sgwb6OBLSsQ5k1YtvSD1pHt6qCNhkYdcy7HF+eH+/s2tnhPBEb6DBXZlHLO08WtczvEaiXXq+IjofVFdULOi5rjy9Lqq3e7Jrnejc3z7OLWxaMza23rghnhqyw6flJI1+HCmzIIIJwfhDo3PpXPlty2Oo//371s8PqwDH+OPwP14jq+evy/w/cY7rwPv52vf762+SL6uwXYAMHI6dSGOzd3Ymx4BlTcYtmHJrm5tbPGlYn98gs1yvesZy6l1h7zpA2+Xr8Nd59lte+EHCPV/vPe/1dWf+yG3XYSst7R+Ea/eqHioTq4Nf2x8Gxn55cP6QtkX7m+7G28U031c06NGjdaLWqlfHR8fzQEJbv/j183VQDrJRuQCXVulNraGfxoWdcHm4YaJXJ1OJDU90vT5fdEfSJs3oH+9VR3Uy3omPZfsoALol7FMyeiq7EvabuTxloXnUAaO/v6p+rng6y21ndx5Gg90FQgMpdGghaBE8Em43C/Q+wig0+GMkWgVaR1PyGN1wAHTQwmYAG6wKyoijSFgJBe7kYYTkeXn0ALTKVwiTb/z8POuglA2jKwZAH7Zm0sjwWHeBCIKIpqMroKgMdJqFn+jonwmDo/d/5Vz069Soq8w1yr1Vgy1gNO7Cu0T6HeWN+0KwutKGsQmrP7R+z9+RGVxfcusY5bpDkU8H/TwDtGyqgIfUM0h6Ulr9hP5FB0Mp5HKLjqmkBS9isUMc68s8STXI/VCW7pNXereTrkL0tXfMvrI7/GOZBqcBQA88asMbuUXYqeRfCIh42OKSrDjhMlTzPBpZLqplM2IfDtBMECgZDqsym1Uesy1rL34J8sUHXbWyetxerSnRy6rASKgMNVgcF7JzBpCJSJwr2rVN8+hT34kFjzUUuM6DyJmjdT04GOsy84zsBg5nfPaoLTSTVonv236faUgYuA61rxYCZvLs7MfEm6PwGq9dkqsmDxrYj07mYIrvHiroXh1gfOgIFs8S8o1YvegrOqN+5wjANSgSaMi8ZA/fD79YIXQiZNQlt2DBDhJRi7HMNaYwNeBcpErhFbcDUuvm3AxPhPgfOVqZTgpaZh3CvyhOF42t+2beHb3tP9+oLvF0dEPCYkCdJfET5Oso7nYc2Nw/M96ky5r0Q0vLamS5Gz+mABj2cwY0RRS3zLw9MVoZPbjKqp7nYVbq6bIS6CBT4hmN2e1yLbfjPNIt92rr2s/d3ReeKQyI/txdfDAK4pD/+OF3bCmKsOiDMFyREgcp/zRHrYmZMsEEaRW5TFdh8X6CNj48XzBZdu+jgFLFlwtQIxBcLGufs0/XFG22MErTVjigMv7PDecx/zRend4BkwgOkbW19N+1MX1daVU/x2NLkoqsqLw2cUiLHFF9HVBfuv75p7lJhpKV6qlv1fcmksGeGwS8M9taknac6p1CSti1Je1MY7HWN9tmwaPDnPUVpW1oXvi5y9mDcnny4a2hweNcM3qb3BuWqnpL0sEQcZso9HPbFhqUdoHegUVhaMS4M9pm+7nRIL1CNxATFDoPOQWFq4FJYIELWD79RQLagM8o10JTXhaWIDY+s591X2PTWQl3QTGDu1pnEjRho03XTOmBV/sfk64lUpclmBKSRCFPnlG6Sow5o3UVIGL+30TpDrGPFpD0q8KapviLrCkJ9pLsbBJVlktgZ+Eu2tztzTF6Ybmpv1DnVfMSkuMXeGxtoWQAXMuUZ6LnYLwKTPx1H8rp/HbiXH60DGw164zG7JRMBWqdjUYA2lWr4ksu7nAcwdj4KNEQNsmrEoCkHRIpVAlSrbwcl+gabyDyC3mAwFcw6DGTMcRMVAibfjnbntVEDmkpnUy0AVe1P5oCnrgu9N+lISnEU6xKjAj2YPnAppUCb2OMYO5ty8X5pm7NM1jcYm0TOpFhBr6y3rpZ1OE+ZTHii2glBB3RZuzMjaGDnk4jI948OmznBTi4VXYm7mAk0GbbsgdAYuBu9Yqq7TV4CRIwg7gcJLTmSnXLyG6wLsC/ftjZnAZsr/BQQQxyjK0RG6wz5AqF4cC+CGeR3yqjcg+88tbRT7P3k8+6NQ4HWtaMpEwb5KS4MNqaQRbs7UoLGDO6RgDaNcGM3r4KvorDJPqWS7USxe2/soKkSY0x0N4wJptJKBVoaysKCps5AwoKGgRYGslsGNKWFopO0AiA925UComwcwC4pIQNtal/DXnfMvrbAs7claW8taLDO5yj8JJNvn4yLYDKaREIyB9IDCpnFMJmV8VD4OqyP01n/SuBFgKcOBuesGhqpjmxVk+kXgt1kVpY7h5n6U23zFnkUPOo9T1WlGetjSVnQVLqe+scUTEGbwiYDTTmYwnbyt0FH+BMb/vqw6y0mjZbaPUv5IxMpB9lb7A87C1DpcRMXbeygo/xNKdG14IocbaCD7pWSkDGmX3YNDWiKLTeVQUf5u35RrFeUzfSoQWOlesRAU09k2ITkjlEFOq7f9qOSZthvH6I4GJ0bJWiyTKWofiw37HqI3sC6GvjppYJG6zz4LaIY2Ki/3JTIj/6/lH8BOTmTZbRmTe4AAAAASUVORK5CYII=";
    /**
     * Base64 bitmap decoded the same way and shown in titsaPendingImageInverted, which plays the
     * inverted animation.
     */
    private static final String TITSA_PENDING_IMAGE_2 = 
			"iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAMGUlEQVR42u2dfWxUVRbA26IRNpqNa3YTE+O60fUPE7PBrIkC2nlvZD9AWHFXIzEmLitUtry2OgylULGLUFrYYsuH7qIQxQRN1w0qtDOdTqffnX64KPi1QUTTNLs0hhhiiCGGvL1nyh1vb9+7329m2PjHJfS9++677/fOO/ece889U+S6btH3JfiS+Sc2+Si3sBpRvVb1fpUd1sWNqdB/VK4VfV6Z9i5b0LxOr4lZLpQdafuhoCHrgCavlbp5vkFjwGSJJELfFpoke7Vx2YOGsmssfIVp0LqACwa0ygP6ga6MW64JwCYkmAlaV0/nArQfZCiFJsVM0EFZDzKg8wE5CLjaoE2aakGCDkqCdSyWvIBWVRtgPyOTbhlPmltGw9eZhKwCmAk6V84HfX73WLgIWQ5X8kBv6bf+AfVZoOH42s7QNwj2tfmGzASdC3ONPg9Wgxc4WXuZVisbUqEzz4/YP5MFrAu34EA3Dtlr1iVDX/tJKD5ehVTG9iH7j6z7+5p+U9eWiQBGX9UcuE9tt3V6fTL01dPo5aIXfGFznxUTUUes5zY6D+FcejAkSZPP9ljH0ad+qHHIitL10Kd9wYnzBzUMmXd/1mDJs0wAJt0Xv1I/YO1SHceMghZ1JkRBwLUgjbx7qwAWeUF0gZfePGpfp6LzpXQVuLp/6bVSLAkUeWARIABZVAWBJVIRF4csC1j0xZkEPRvr1KBBAzxRWxxZLcVNw/adPCD5AKwEGg0IPyQlJyjQqrY4sjBuNgU4kIl/CdDXVMb5A5hp0EHOkwQNWAg0/VAZ1dEZOs/qFBrFL4LUVxKFrpM5jwYWcCxqU6EvTID26ztIOVg/db3WMKzKoDJBlpwvZYnABu/tmW7rJAs0qlOybdBqaBi0NuFC14HzSKcuEAUpe17HFzBRuPPRvAvBVW4eCV8vO6mjc96E7tYFTJp3SH3+QNkzlFkXBNhBgpY5J3JeBTKoPy/9Dc4NPL82aFHJdhSmKYMAbWKh1+taP9Cbuq1PtOY6ZEHznAMZ0KpqwwRkv+v8QG/us1JGQfNgI4uBaRapSrTscZW+ixQ/0Fv7rQO5Bn2xEEDrLjTIgn6uz3rLOGgWbJ5E82DrHDfh2OTD5FMDHed7VbqgeXrbBOSCi71TdbVlB0ReXZ2BMddgjYH2gl0/YL1Ini9vD02i49lCXTvjOK+uVz3Wcb/28gbalFQ3pZc00HX+3H6vSxav43R75DGyLl2PdR+6DV6B+kgw0HWlyLpYeirQaVJZ2DTofcciveWoo2SdaHKJSxavczNXse+fUY/8vxOzpwFg3YMudF2yOPFwBvauMefsuuRSlxHrd6WsOpKyN2u7Z860kcA3pH7vPtm2wK2I33dexpwj6z7ZNt/1q4P/Xx4rPYbPt3/66h2sARH15efQN+jXwRPbmIJUHgsdzqy4dy5CQlPzrR9ocNiahu3SwFbBHc78MkgBfIJOLHxqU8/yYlHQH0wOzCFBpyfiQi8GXmzs1GvzWAMi+sJux6Df+PD5EhYUVO8o1H0q8Rt3Z7rsDGvemgx/UAZNdxbmdKsZYQFQkHuawKBRndOolIi61u/9t3vO3/61Idtu//gRz2BuL9BIouexBAT143Yd3cqCDSEJO4ftX2iBJjuOGjwnshLBAs2CzQNNqw4MAECruOImocPihTZoHIMhs+xDgha1n71As+xm1PZx8v75tpOhL7Ba4zWFKgxaJZqTBdoLNgaN2yNB+6iD48RgOI91H1AdWEe//mFTSZAODfgR2hP/XpAbBq1ar2tp0KKe3RSQ+S7P1MQSDaoj8dkhro7GoN/8eLfwYNgyXHVQFf7WfusVJmg06N0qChsmlmTX7XgqBAPhWT+o3jEs/e+cfHkuS0ejerfgdveMRXkv8DAN2vj2N2QX3i3qDSFJrvHqKAyGIl8DfQ70+ur2e7LHkT0rHBYA15kIHSCvo0GTZUfaflgZNMQSw3qY7rYFbHXITkCRx1RiL0zGavBAQ3mqY2q+Whq0o9FRL9Cr2+5xm9JrpCOZVANcVNrhPRcLNI5xqYiLv0ytB6RhZz3DePgcGqTmik5G6W4M0om30wlI3z5kryI1gTZoCJqBIELewIBBV8Tv+2rvaPQWqF+dXPqSbvChiglqeocXFXJRAvHfMu0Id4KMaeBPOZa6z/Ys/2bPaHQ/UiNndT99UdCiCxK6W+qQczIuqwWk3zrsC1FdGABrAsyspxO/TkYSi6L736uLNqXLo9XJ333tBVrHnIJ7VXc94FbGF258Gd1n71h1tCq+8JDIs+LBUCdo0rkU3831DFmNNI/YP6XdTdHPelPPIxe2D5XNIq994d3qaxoGVz12yX1XnnD/buGg1I0kfnuG1rP1/SuK6wdW3Mx7VlGHxRcyKnW91qgRF7ymKzRJS/aG1B++JB0Otrv6p9nJ06/vReBvxNc3DK6cXZN68JwsaLL+avSyGodW/YSG9Orx+hVHPz2Q8QwHxo+UsNqJdC4+/9qJho2yaS3wFw+BnkpzHX7AITCdBF2dfKB1tYBUIg9tz/quBy+pk1J3S//jYdzGkZP7V8AqjcpAiP8+MTlQDG1t7n3sNrLe7tHI4b1j6zKrI92fv/kjv7YiicWf7Ew7V+M+IaH6UmS7xnN91jvNo/aPlSeVWI2TOvutf/+9uCa1rJZWAVUdv3JfGFt309BEW1Hrxy0L6PPwcqKd05egYElJZhDFKgOfO3hi2yzsNU5vt9RNT7Rn+ru2c7FLL71Baf2oJSuRCN4/dUxC6UklFmzyU0HqAz3AIresbX62Y3W9j7pHTx64tX/87StefLfmo5mD5PTOV3YszEITgZ11x5Gj1PV56xOk9eN1bd/425nQ28bBsmw/vYA1pe2w19Y4o4lR8jGvS0zukCB9Cz5P1l155C7i7xAzwAfZ+kUrj95V5MTtotqehwOxuY3EdZgsIH2isXVe9Vgzgqp7ZUzAls5AA+rB5MYa/MmCvbs+tcxFo/xcXnSSzDmkqjyyIyx0X3l/yz7ZaNQZ5l9H6CLylO+Q3tApGgQIAx/rDaObh0QkEtnNtyG93YOkeCLaef8EskKul4kSZf3tVR/ug9TDRMtI5S+7TreWqIT9ks+5bdDaQfoRxkFD45v7rA4/0LDzSXXrgUhMnurfsvF6kAzADzY4I37PaCQkjJxQYbjnk8i2vko1klM2yFEGtEz4L5LYesdn3hsiabVAy5QKn7DdtYnQBRzBo5N8xBR41VDfrQPWS6wxyGh2g1yaczqhvUHEVGPQqjmbCga0SAdFJTxo0KZgFwRglT0uKqBFYYuAloVtHOaOtL1cZ8+I6V0CKru4aNAmYCttqoEAEa8BEXYziYI2AVnluIhUe4HWVSFKoGFS24mpgzals01tANUBLZWbVBY0pGNYowDahPWhumlIEvS+ggBd5bGhEy/g/jVtL1Hdgy37qQe1eZ/lK6g+ixLoyrheRJCOWslFlgTWzJ0jCVsLtKM4ewdZFb8r4RshtRmkD8ILB6bTUaB2Z0H7XgkGI1PJA6cVE2netEAHESmPE41AxDzMhplIYEWf29JvvQHti8brBQ46yEh4lSgkXcgiQTg6oPHEmfRSVj4AsyQDkhjqJq8yAdqvXt5Am8opR9eD3WAmpNk0aND9oolXjIUbmEzeN2N7WdfU9rJCAu0Q89GBgSaWtCZNZkaUuY5e8WkeCd+gArGmK3QWVoue6bZOwRog65cviBd/FkuzaMIvKdAeGR2vwtE7rPgzCBuD6B3VL0OgH9fCOqaqtAI02NcNKdbADGRlDfNbPQpk0z1dQJogWWvjoLUeCiQNhABI0Q5kkrem7XBEcFsHvYQkEsgOL1vV9TeZ5s14qnWV7FzgtkMWcp6uJNOhIRu5lad763qtNMQH/t+B1nXBIeM4JMZibrtDuhTnR2VlUYcFVt3JLJOwjf4yg4kfKdDNeI7jLkzMGhYEaNM/sWHCIoFjtanQuKnpWZOwA09blivI+IcR8DRtED+KlhPQQf6mlCnQfplwcwWadX1gs3cmfroPUjOYnHzXTdum80xSSWBz9cOM0+LgkH2uu0hq8vduLyvQsu04AtLMCq4sONBBS7Hqg8BPK4FdbEptBA3aeKRS0B4jPYFk8teYg+pnziKVvi/e5X+oFlkW9YFPvAAAAABJRU5ErkJggg==";
    
    /**
     * Static, so every instance shares these three service references; onCreate reassigns them
     * from the instance() accessors each time an activity is created.
     */
    private static CancellationRequestService cancellationRequestService;
    private static CheckoutCancellationRequestService checkoutCancellationRequestService;
    private static CheckoutExpressCancellationRequestService checkoutExpressCancellationRequestService;
    /**
     * Supplies receipts, the temporary receipt, passes and the last update date; taken from
     * DataManagerImpl.instance() in onCreate.
     */
    private DataManager dataManager;
    /**
     * Shared adapter from ReceiptsListAdapter.instance(); onItemClick identifies this list by
     * comparing the clicked list's adapter to it with equals.
     */
    private ReceiptsListAdapter receiptsAdapter;
    /**
     * Built in onCreate around the two pending images; onResume schedules it and onPause cancels
     * it.
     */
    private AntifraudImageExpirationHandler antifraudImageExpirationHandler;
    /**
     * Set true in onPause and false in onResume. Because onStart runs before onResume, onStart
     * sees true only when an onPause has happened since the last resume, i.e. the activity is
     * returning from the background.
     */
    private boolean isBackgroundActivity = false; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before instanceAntifraudImageExpirationHandler runs, because that
        // method finds its image views in this layout.
        setContentViewIntoMenuLayout(R.layout.activity_receipt_list);

        cancellationRequestService = CancellationRequestServiceImpl.instance();
        checkoutCancellationRequestService = CheckoutCancellationRequestServiceImpl.instance();
        checkoutExpressCancellationRequestService = CheckoutExpressCancellationRequestServiceImpl.instance();
        dataManager = DataManagerImpl.instance();
        receiptsAdapter = ReceiptsListAdapter.instance();
        // Captures the two pending-layout ImageViews once; the same views are later filled with
        // bitmaps by internalUpdateViewPendingTitsa.
        antifraudImageExpirationHandler = instanceAntifraudImageExpirationHandler();
		
        ListView listView = (ListView) findViewById(R.id.receiptsListView);
        listView.setSelector(R.drawable.list_selector);
        listView.setAdapter(receiptsAdapter);
        // Clicks arrive in onItemClick with the adapter position, which is passed on as the detail
        // index.
        listView.setOnItemClickListener(this);
		
		((Button)findViewById(R.id.show_receipt)).setSelected(true);
    }

    @Override
	protected void onStart() {
		super.onStart();
		// Both flags default to false, so without the Intent extras only the background-return
		// case can open a detail screen.
		boolean findCurrentQrCheck = false;
		boolean findCurrentTempQrCheck = false;
		
		// hasExtra is checked first; getBooleanExtra's default of false applies only if the extra
		// exists but is not a boolean.
		if(getIntent().hasExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_QR_CHECK")) {
			findCurrentQrCheck = getIntent().getBooleanExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_QR_CHECK", false);
		}
		
		if(getIntent().hasExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK")) {
			findCurrentTempQrCheck = getIntent().getBooleanExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK", false);
		}
		
		// The two checks are independent, so one onStart can run both lookups, and each can start
		// a detail activity; the temporary one is started last.
		if(isBackgroundActivity || findCurrentQrCheck) {
			findCurrentQr();
		}
		
		if(isBackgroundActivity || findCurrentTempQrCheck) {
			findCurrentTempQr();
		}
	}

    /**
     * Opens the detail of the last receipt only when no cancellation is under way or the last one
     * succeeded, and neither checkout cancellation process is active.
     */
    private void findCurrentQr() {
    	CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();    	
    	// Any status other than no-cancellation or success, such as pending, in progress or error,
    	// stops here, as does an active checkout or express checkout process.
    	if( !( cancellationRequestStatus.isNoCancellation() || cancellationRequestStatus.isSuccess() ) ||
    			checkoutCancellationRequestService.isProcessCheckoutCancellationActive() || 
    			checkoutExpressCancellationRequestService.isProcessCheckoutExpressCancellationActive()) {
    		return;
    	}
    	
		// A null last receipt means there is nothing to open.
		Receipt currentReceipt = dataManager.getLastReceipt();
		if(currentReceipt == null) {
			return;
		}
		
		// sin imagen QR no se abre el detalle del recibo
		String receiptQrImageBase64 = currentReceipt.getReceiptQrImageBase64();
		if( receiptQrImageBase64 == null || receiptQrImageBase64.length() == 0 ) {
			return;
		}

		// si hay recibo temporal, ocupa la primera posicion de la lista
		int index = 0;
		Receipt tempReceipt = dataManager.getTempReceipt();
		if(tempReceipt != null) {
			index = 1;				
		}
		loadReceiptDetail(currentReceipt, index);
	}
    
    
    /**
     * Opens the temporary receipt's detail at position 0, the slot updateViewReceipt always gives
     * it; returns without action when there is no temporary receipt or it has no QR image.
     */
    private void findCurrentTempQr() {
		Receipt receipt = dataManager.getTempReceipt();
		if(receipt == null) {
			return;
		}

		// sin imagen QR no se abre el detalle del recibo
		if( receipt.getReceiptQrImageBase64() == null || receipt.getReceiptQrImageBase64().length() == 0 ) {
			return;
		}
		loadReceiptDetail(receipt, 0);
	}
    
    /**
     * Collects the normal and inverted pending images from pendingReceiptLayoutTitsa, in that
     * order, and wraps them in the expiration handler; requires the content view to be set
     * already.
     */
    private AntifraudImageExpirationHandler instanceAntifraudImageExpirationHandler() {
    	List<ImageView> images = new ArrayList<ImageView>();
    	
    	RelativeLayout layoutAntifraudImages = (RelativeLayout) findViewById(R.id.pendingReceiptLayoutTitsa);
    	ImageView image1 = (ImageView) layoutAntifraudImages.findViewById(R.id.titsaPendingImage);
    	ImageView image2 = (ImageView) layoutAntifraudImages.findViewById(R.id.titsaPendingImageInverted);
    	images.add(image1);
    	images.add(image2);
    	
    	AntifraudImageExpirationHandler handler = new AntifraudImageExpirationHandler(images);
    	
    	return handler;
    }
    
	@Override
	protected void onResume() {
		super.onResume();		
		// Cleared here so the next onStart reads true only after another onPause.
		isBackgroundActivity = false;

		// Each name must match the string removed in onPause exactly, or the activity would stay
		// registered after pausing.
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
		NotificationCenter.addObserver(this, "CancellationOkEvent");
		NotificationCenter.addObserver(this, "CancellationMessageEvent");
		NotificationCenter.addObserver(this, "CheckoutCancellationOkEvent");
		NotificationCenter.addObserver(this, "CheckoutExpressCancellationOkEvent");
		
		Intent i = getIntent();		
		// Each extra is read and cast to its request type; absent extras give null.
		CancellationRequest cancellationRequestIntent = (CancellationRequest) i.getSerializableExtra("net.calroza.metrobel.CANCELLATION_REQUEST");
		CheckoutCancellationRequest checkoutCancellationRequestIntent = (CheckoutCancellationRequest) i.getSerializableExtra("net.calroza.metrobel.CHECKOUT_CANCELLATION_REQUEST");
		CheckoutExpressCancellationRequest checkoutExpressCancellationRequestIntent = (CheckoutExpressCancellationRequest) i.getSerializableExtra("net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION_REQUEST");
		
		// At most one request is sent per onResume, in this order of priority, and its extra is
		// removed so that a later onResume on the same Intent does not send it again. Example:
		// with both a cancellation and a checkout extra present, this resume sends the
		// cancellation and the next resume sends the checkout.
		if(cancellationRequestIntent != null) {
			cancellationRequestService.sendCancellationRequest(cancellationRequestIntent);
			i.removeExtra("net.calroza.metrobel.CANCELLATION_REQUEST");
		} else if(checkoutCancellationRequestIntent != null) {
			checkoutCancellationRequestService.sendCheckoutCancellationRequest(checkoutCancellationRequestIntent);
			i.removeExtra("net.calroza.metrobel.CHECKOUT_CANCELLATION_REQUEST");
		} else if(checkoutExpressCancellationRequestIntent != null) {
			checkoutExpressCancellationRequestService.sendCheckoutExpressCancellationRequest(checkoutExpressCancellationRequestIntent);
			i.removeExtra("net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION_REQUEST");
		} else {			
            dataManager.executeNewUpdatePersonalDataManagerTask();
            dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
			if( ConnectivityUtils.isConnected() ) {
				cancellationRequestService.sendPendingCancellationRequest();
				checkoutCancellationRequestService.sendPendingCheckoutCancellationRequest();
			}      																		  
		}
		
		// Redrawn after any request has been handed to its service, so the banners reflect the
		// status set by that call.
		updateViewReceipt();

        // Null when there is no Titsa cancellation request; the value is passed to schedule
        // unchanged.
        Date antifraudExpirationDate = getAntifraudExpirationDate();
        antifraudImageExpirationHandler.schedule(antifraudExpirationDate);
	}

    /**
     * Returns the mobile cancellation time plus ANTIFRAUD_IMAGE_EXPIRATION_MINUTES, as a Date, or
     * null when existsTitsaCancellationRequest is false. Example: a cancellation time of 1000000
     * ms gives a Date at 1120000 ms.
     */
    private Date getAntifraudExpirationDate() {
        if (!existsTitsaCancellationRequest()) return null;

        long baktimeFromCancellationTime = cancellationRequestService
                .getMobileCancellationTime() + ANTIFRAUD_IMAGE_EXPIRATION_MINUTES * 60 * 1000;

        return new Date(baktimeFromCancellationTime);
    }

    /**
     * True only when the service holds a request whose QR code is non-null and
     * QrCodeTitsa.isTitsaQRCode accepts it.
     */
    private boolean existsTitsaCancellationRequest() {
        CancellationRequest cancellationRequest = cancellationRequestService
                .getCancellationRequest();
        if (cancellationRequest == null) return false;

        String cancellationQrCode = cancellationRequest.getQrCode();

        if (cancellationQrCode == null) return false;

        return QrCodeTitsa.isTitsaQRCode(cancellationQrCode);
    }
    
	@Override
	protected void onPause() {
	    // Marks the activity as backgrounded so the following onStart reopens the current detail
	    // screens.
	    isBackgroundActivity = true;
		
		// Mirrors the five registrations in onResume, so no events reach a paused activity.
		NotificationCenter.removeObserver(this, "DataSetChangeEvent");
		NotificationCenter.removeObserver(this, "CancellationOkEvent");
		NotificationCenter.removeObserver(this, "CancellationMessageEvent");
		NotificationCenter.removeObserver(this, "CheckoutCancellationOkEvent");
		NotificationCenter.removeObserver(this, "CheckoutExpressCancellationOkEvent");
		
		super.onPause();

        // Stops the expiration schedule set in onResume; the next onResume schedules it again.
        antifraudImageExpirationHandler.cancel();
	}

	@Override
	public void onButtonBarSelected(View v) {
		// The passbook button navigates up and then calls the inherited backNavigation; every
		// other bar button is handled by the superclass.
		if (v.getId() == R.id.show_passbook) {
			NavUtils.navigateUpFromSameTask(this);
			backNavigation();
		}else{
		    super.onButtonBarSelected(v);
		}
	}
	
    @Override
    protected String getTitle(int sectionNumber) {
        return this.getResources().getString(R.string.label_receipt);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The inherited options menu shares this listener, so its clicks are passed up first; only
		// clicks from the list backed by receiptsAdapter open a receipt.
		if (parent.getId() == R.id.list_options_menu) {
			super.onItemClick(parent, view, position, id);
		} else if (receiptsAdapter.equals(parent.getAdapter())) { 
			Receipt receipt = receiptsAdapter.getItem(position);
			// The adapter position doubles as the detail index, consistent with the order set in
			// updateViewReceipt.
			loadReceiptDetail(receipt, position);
		}
	}
	
	/**
	 * Chooses the detail activity by operator: Titsa first, then Tad, otherwise the generic one.
	 * Only the index travels in the Intent, under EXTRA_RECEIPT, and every screen is started with
	 * request code 1 and a slide animation. The receipt must be non-null because its operator
	 * methods are called directly.
	 */
	private void loadReceiptDetail(Receipt receipt, int index) {
		if ( receipt.isTitsaOperator() ){
			// Start ReceiptTitsa Activity
			Intent intentReceipt = new Intent(this, ReceiptDetailTitsaActivity.class);
			intentReceipt.putExtra(EXTRA_RECEIPT, index);
			startActivityForResult(intentReceipt, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		} else if ( receipt.isTadOperator() ) {
			// Start ReceiptTad Activity
			Intent intentReceipt = new Intent(this, ReceiptDetailTadActivity.class);
			intentReceipt.putExtra(EXTRA_RECEIPT, index);
			startActivityForResult(intentReceipt, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		}else {
			// Start Receipt Activity
			Intent intentReceipt = new Intent(this, ReceiptDetailActivity.class);
			intentReceipt.putExtra(EXTRA_RECEIPT, index);
			startActivityForResult(intentReceipt, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

    @Override
    public void onDataSetChange() {
    	updateTitsaCancellationRequest();
        startBackgroundLocationService();

        runOnUiThread(new Runnable() {	
	    	@Override
			public void run() {
	    		updateViewReceipt();
			}
		});
    }
    
    @Override
	public void onCancellationMessage(final String errorMessage, NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
    	super.onCancellationMessage(errorMessage, notEnoughBalanceErrorData);
    	
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				updateViewPendingAndErrorLayouts();
			}
		});

    }
    
    @Override
	public void onCancellationPending(String message) {
    	super.onCancellationPending(message);
    	
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViewPendingAndErrorLayouts();				
			}
		});
		
	}

	@Override
	public void onCancellationOk() {
		super.onCancellationOk();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViewReceipt();
				findCurrentQr();
			}
		});
	}

	@Override
	public void onCheckoutCancellationOk() {
		super.onCheckoutCancellationOk();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViewReceipt();
                findCurrentQr();
			}
		});
	}
	
	@Override
	public void onCheckoutCancellationMessage(String errorMessage) {
		super.onCheckoutCancellationMessage(errorMessage);
		
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				updateViewReceipt();
			}
		});
	}
	
	@Override
	public void onCancellationConnectionError(String errorMessage) {
		super.onCancellationConnectionError(errorMessage);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViewReceipt();
			}
		});
	}

    @Override
	public void onCheckoutExpressCancellationOk() {
		super.onCheckoutExpressCancellationOk();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViewReceipt();
			}
		});
	}

	@Override
	public void onCheckoutExpressCancellationMessage(String errorMessage) {
		super.onCheckoutExpressCancellationMessage(errorMessage);
		
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				updateViewReceipt();
			}
		});
	}

    @Override
    public void onCheckoutExpressCancellationConnectionError(String errorMessage) {
        super.onCheckoutExpressCancellationConnectionError(errorMessage);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateViewReceipt();
            }
        });
    }
	
	/**
	 * Refreshes the banners, then rebuilds the adapter: the temporary receipt goes first, then all
	 * stored receipts in their stored order. On a successful cancellation the first stored receipt
	 * is flagged. Example: stored [A, B] plus temporary T gives [T, A, B], with A flagged on
	 * success. getReceipts must not return null, because size() is called on it.
	 */
	private void updateViewReceipt() {
		updateViewPendingAndErrorLayouts();
		CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
		
		receiptsAdapter.clear();
		
		List<Receipt> receiptItemList = dataManager.getReceipts();
		
		if(receiptItemList.size() > 0 && cancellationRequestStatus.isSuccess()) {
			Receipt firstReceipt = receiptItemList.get(0);
			// Sets the flag on the object that getReceipts returned, before it is added to the
			// adapter.
			firstReceipt.setSuccessCancellation(true);
		}

		Receipt tempReceipt = dataManager.getTempReceipt();
		if(tempReceipt != null) {
			receiptsAdapter.add(tempReceipt);
		}
		
		receiptsAdapter.addAll(receiptItemList);
		// An explicit notifyDataSetChanged is issued only when the status is success.
		if(cancellationRequestStatus.isSuccess()) {
			receiptsAdapter.notifyDataSetChanged();			
		}
		
		Date lastUpdateDate = dataManager.getLastUpdate();
		// With no last update date, the text view keeps whatever it showed before.
		if( lastUpdateDate != null ) {
			TextView lastUpdate = (TextView) findViewById(R.id.lastUpdateText ); 
			lastUpdate.setText( StringUtils.formatDateTime(lastUpdateDate) ); 
		}
	}

	/**
	 * The error banner is updated before the pending banner; each hides its own layout first.
	 */
	private void updateViewPendingAndErrorLayouts() { 
		updateViewErrorLayout();
		updateViewPendingLayout();
	}
	
	/**
	 * Hides the error layout, then shows it with the formatted mobile cancellation time and the
	 * service's error message only when the status is an error.
	 */
	private void updateViewErrorLayout() { 
		RelativeLayout errorReceiptLayout = (RelativeLayout) findViewById(R.id.errorReceiptLayout); 
		errorReceiptLayout.setVisibility(View.GONE);
		
		if( cancellationRequestService.getCancellationRequestStatus().isError() ) {
			errorReceiptLayout.setVisibility(View.VISIBLE);
			
			TextView cancellationTimeError = (TextView) errorReceiptLayout.findViewById(R.id.cancellationTimeError);
			cancellationTimeError.setText( StringUtils.formatDateTime(new Date(cancellationRequestService.getMobileCancellationTime())) );
			
			TextView errorMessage = (TextView) errorReceiptLayout.findViewById(R.id.errorMessage);  			  			
			errorMessage.setText(cancellationRequestService.getErrorMessage());
		}
	}
	
	private void updateViewPendingLayout() {
        // para el caso de origen/destino con cancelacion en curso, no se muestra el mensaje
		if(isTitsaOriginDestinationTempReceipt()) return;

		// Both banners are hidden first; the branch below shows at most one of them.
		RelativeLayout pendingReceiptLayoutTitsa = (RelativeLayout) findViewById(R.id.pendingReceiptLayoutTitsa);
		pendingReceiptLayoutTitsa.setVisibility(View.GONE);

		RelativeLayout pendingReceiptLayout = (RelativeLayout) findViewById(R.id.pendingReceiptLayout);
		pendingReceiptLayout.setVisibility(View.GONE);

		CancellationRequestStatus cancellationRequestStatus = cancellationRequestService
				.getCancellationRequestStatus();
		
		// The Titsa banner takes priority: it shows for a rich Titsa request that is pending or in
		// progress, or for the Titsa pending-receipt status; the default banner shows only for
		// pending or in progress otherwise.
		if(isTitsaRichQrInProgressOrPending() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
			internalUpdateViewPendingTitsa(pendingReceiptLayoutTitsa);	
		} else if( cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isPending() ) {
			internalUpdateViewPendingDefault(pendingReceiptLayout);			
		}
	}

    /**
     * True only when a temporary receipt exists, reports itself as temporary, belongs to the Titsa
     * operator and its Titsa data is origin-destination; any missing condition gives false.
     */
    private boolean isTitsaOriginDestinationTempReceipt() {
		Receipt receipt = dataManager.getTempReceipt();
		if( receipt!=null && receipt.isTempReceipt() ) {
			if( !receipt.isTitsaOperator() ) {
				return false;
			}
			return receipt.getReceiptTitsa().isOriginDestination();
		}
		return false;
	}

	/**
	 * True only for a rich Titsa cancellation request whose status is pending or in progress.
	 */
	private boolean isTitsaRichQrInProgressOrPending() {
		if(!cancellationRequestService.isCancellationRequestTitsaRich()){
			return false;
		}
		
		CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
		return cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress();
	}
	
	/**
	 * Called only for in-progress or pending statuses: shows the cancellation time, then either
	 * the progress indicators (in progress) or the send button (pending).
	 */
	private void internalUpdateViewPendingDefault(RelativeLayout pendingReceiptLayout) {
		CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
				
		pendingReceiptLayout.setVisibility(View.VISIBLE);
		TextView cancellationTimePending = (TextView) pendingReceiptLayout
				.findViewById(R.id.cancellationTimePending);
		cancellationTimePending.setText(StringUtils
				.formatDateTime(new Date(cancellationRequestService.getMobileCancellationTime())));
		ProgressBar progressBar = (ProgressBar) pendingReceiptLayout.findViewById(R.id.progressBar);
		View progressBarHorizontal = (View) pendingReceiptLayout.findViewById(R.id.progressBarHorizontal);
		View progressBarHorizontalBack = (View) pendingReceiptLayout.findViewById(R.id.progressBarHorizontalBack);
		Button button = (Button) pendingReceiptLayout.findViewById(R.id.sendButton);
		
		
		if (cancellationRequestStatus.isInProgress()) {
			progressBar.setVisibility(View.VISIBLE);
			progressBarHorizontal.setVisibility(View.VISIBLE);
			progressBarHorizontalBack.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
			// between the two states.
			button.setVisibility(View.INVISIBLE);
		} 
				
		if(cancellationRequestStatus.isPending()) {			
			progressBar.setVisibility(View.INVISIBLE);
			progressBarHorizontal.setVisibility(View.INVISIBLE);
			progressBarHorizontalBack.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the Titsa banner from the current request: the pass name, coloured red when the pass
	 * requires credentials; vehicle code and verification code; line; time; and both animated
	 * images. The status blocks run in order, and pending, checked last, wins if several hold.
	 */
	private void internalUpdateViewPendingTitsa(RelativeLayout pendingReceiptLayout) {
        Log.d(TAG, "Updating cancellation pending view for titsa cancellation.");

        CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();

		pendingReceiptLayout.setVisibility(View.VISIBLE);
		CancellationRequest cancellationRequest = cancellationRequestService.getCancellationRequest();
		
		// Both the request and the pass found by its id are dereferenced directly, so a Titsa
		// banner needs a stored request whose pass id resolves.
		Pass pass = dataManager.getPassById( cancellationRequest.getIdPass() );

		TextView passName = (TextView) pendingReceiptLayout.findViewById(R.id.passNameTitsa);
		passName.setText(pass.getName());
		if (pass.isRequiresCredentials()){ 
       		passName.setTextColor(getResources().getColor(R.color.red));
       	}else{
       		passName.setTextColor(getResources().getColor(R.color.black));
       	}
		
		QrCodeTitsa qrCode = new QrCodeTitsa(cancellationRequest.getQrCode());

		String vehicle = qrCode.extractVehicleSaeCode();

		TextView vehicleTitsa = (TextView) pendingReceiptLayout.findViewById(R.id.vehicleTitsa);
        // The same cancellation date feeds the verification code and the displayed time, so the
        // two always agree.
        Date cancellationDate = new Date(cancellationRequestService.getMobileCancellationTime());
        vehicleTitsa.setText(String.format("%s - %s", vehicle,
                VerificationCodeTitsaUtils.verificationCode(cancellationDate)));

		TextView line = (TextView) pendingReceiptLayout.findViewById(R.id.lineTitsa);
		line.setText(getTitsaLineNumber(qrCode));
		
		TextView cancellationTimePending = (TextView) pendingReceiptLayout
				.findViewById(R.id.cancellationTimePendingTitsa);
		cancellationTimePending.setText(StringUtils.formatDateTime(cancellationDate));

		ImageView titsaPendingImage = (ImageView) pendingReceiptLayout.findViewById(R.id.titsaPendingImage);
        // The bitmaps are decoded again and the animations restarted on every banner refresh.
        titsaPendingImage.setImageBitmap(DrawableUtils.getBitmap(TITSA_PENDING_IMAGE_1));
        titsaPendingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image));

        ImageView titsaPendingImageInverted = (ImageView) pendingReceiptLayout
                .findViewById(R.id.titsaPendingImageInverted);
        titsaPendingImageInverted.setImageBitmap(DrawableUtils
                .getBitmap(TITSA_PENDING_IMAGE_2));
        titsaPendingImageInverted.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.receipt_detail_antifraud_image_inverted));

        TextView descriptionPendingTitsa = (TextView) pendingReceiptLayout
				.findViewById(R.id.descriptionPendingTitsa);
		ProgressBar progressBarTitsa = (ProgressBar) pendingReceiptLayout.findViewById(R.id.progressBarTitsa);
		View progressBarHorizontalTitsa = (View) pendingReceiptLayout.findViewById(R.id.progressBarHorizontalTitsa);
		View progressBarHorizontalBackTitsa = (View) pendingReceiptLayout.findViewById(R.id.progressBarHorizontalBackTitsa);
		Button sendButtonTitsa = (Button) pendingReceiptLayout.findViewById(R.id.sendButtonTitsa);

        if (cancellationRequestStatus.isInProgress()) {
			progressBarTitsa.setVisibility(View.VISIBLE);
			progressBarHorizontalTitsa.setVisibility(View.VISIBLE);
			progressBarHorizontalBackTitsa.setVisibility(View.VISIBLE);
			sendButtonTitsa.setVisibility(View.INVISIBLE);
			descriptionPendingTitsa.setText(getString(R.string.label_receipt_cancellation_pending));
		} 
		
		// Same progress display as in progress, but with the pending-receipt text.
		if(cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
			progressBarTitsa.setVisibility(View.VISIBLE);
			progressBarHorizontalTitsa.setVisibility(View.VISIBLE);
			progressBarHorizontalBackTitsa.setVisibility(View.VISIBLE);
			sendButtonTitsa.setVisibility(View.INVISIBLE);
			descriptionPendingTitsa.setText(getString(R.string.label_receipt_pending_receipt));
		}
		
		if(cancellationRequestStatus.isPending()) {			
			progressBarTitsa.setVisibility(View.INVISIBLE);
			progressBarHorizontalTitsa.setVisibility(View.INVISIBLE);
			progressBarHorizontalBackTitsa.setVisibility(View.INVISIBLE);
			sendButtonTitsa.setVisibility(View.VISIBLE);
			descriptionPendingTitsa.setText(getString(R.string.label_receipt_cancellation_pending));
		}
	}

	/**
	 * Returns the line label, a space, and either the line number from a rich QR code or "-" for a
	 * plain one.
	 */
	private String getTitsaLineNumber(QrCodeTitsa qrCode) {
		String text = getString(R.string.label_receipt_detail_line) + " ";
		if( !qrCode.isRichQRCode() ) {
			return text + "-";
		}
		return text + qrCode.extractLineNumber();
	}
	
	/**
	 * Both send buttons, default and Titsa, share internalOnSendButtonClick.
	 */
	public void onSendButtonClick(View view) {
		internalOnSendButtonClick();
	}
	
	public void onSendButtonClickTitsa(View view) {
		internalOnSendButtonClick();
	}

	/**
	 * Resends the stored pending request, then redraws only the pending banner; the list is
	 * updated later through events.
	 */
	private void internalOnSendButtonClick() {
		cancellationRequestService.sendPendingCancellationRequest();
		updateViewPendingLayout();
	}
	
	/**
	 * Hides the error banner at once, deletes the failed request from the service and drops the
	 * temporary receipt.
	 */
	public void onDeleteButtonClick(View view) {
		RelativeLayout errorLayout = (RelativeLayout) findViewById(R.id.errorReceiptLayout);
		errorLayout.setVisibility(View.GONE);
		cancellationRequestService.deleteErroneusCancellationRequest();
		clearTempReceipt();
	}

	/**
	 * Clears the stored temporary receipt and removes it from the adapter, where updateViewReceipt
	 * always puts it at position 0; the count check avoids reading position 0 of an empty adapter.
	 */
	private void clearTempReceipt() {
		dataManager.clearTempReceipt();
		
		if(receiptsAdapter.getCount() ==  0) {
			return;
		}
		
		if(receiptsAdapter.getItem(0).isTempReceipt()) {
			receiptsAdapter.deleteItem(0);
		}
	}

	/**
	 * Overrides the inherited hook with an empty body, so calls to it have no effect here; this
	 * screen opens details through onStart instead.
	 */
	@Override
	public void loadReceiptActivity(boolean isQrCheck, boolean isTempQrCheck) {		
	}

}
